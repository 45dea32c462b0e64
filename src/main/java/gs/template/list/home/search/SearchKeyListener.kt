package gs.template.list.home.search

import android.view.KeyEvent
import android.view.View

/** The enter / search key of the keyboard in the search field starts the search. */
class SearchKeyListener(private val titleBar: SearchEditTitleBarLayout, private val fragment: SearchMainFragment) :
    View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)
            && event?.action == KeyEvent.ACTION_UP) {
            fragment.performSearch()
            return true
        }
        return false
    }
}
