package gs.template.list.home.search

import android.view.View

/** A tap on the search field shows its cursor again (a search hides it). */
class SearchClickListener(private val titleBar: SearchEditTitleBarLayout, private val fragment: SearchMainFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        titleBar.getSearchEdit()?.isCursorVisible = true
    }
}
