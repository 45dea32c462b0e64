/*
 * Builds the search title bar in code as a horizontal row: a back button, then a one-line search
 * field that takes the remaining width, then a clear button and a search button. One TextWatcher
 * on the field passes all three edit callbacks to the listener given to
 * setSearchEditChangeListener. After each edit, the watcher shows the clear button only while the
 * field has text. The search button gets no click handler here, so callers reach it through
 * getSearchBtn.
 */
package gs.template.list.home.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The search page's title bar: back, the search field, a clear button (shown while there is text) and a search
 * button. Edits, back and clear go to the SearchEditListener.
 */
class SearchEditTitleBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val backBtn = TextView(context)
    private val searchEdit = EditText(context)
    private val deleteKeywordBtn = TextView(context)
    private val searchBtn = TextView(context)
    /**
     * Every call goes through ?., so events that arrive before a listener is set, or after it is
     * set to null, are dropped.
     */
    private var listener: SearchEditListener? = null

    interface SearchEditListener {
        fun onBackClicked()
        fun onTextChangedAt(s: CharSequence?, start: Int, before: Int, count: Int)
        fun onTextBeforeEdit(s: CharSequence?, start: Int, count: Int, after: Int)
        fun onTextEdited(s: Editable?)
        fun onClearClicked()
    }

    /**
     * Held in a field so that detachTextWatcher can remove the same instance that init added.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            listener?.onTextBeforeEdit(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            listener?.onTextChangedAt(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable?) {
            // This runs before the listener, so the clear button already matches the text when
            // onTextEdited is called; null or "" hides it.
            deleteKeywordBtn.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            listener?.onTextEdited(s)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Converts 8 dp to pixels, e.g. a density of 1.5 gives 12 and 2.0 gives 16; toInt
        // truncates any fraction.
        val padding = (resources.displayMetrics.density * 8).toInt()
        backBtn.apply {
            text = "<"
            setPadding(padding, padding, padding, padding)
            setOnClickListener { listener?.onBackClicked() }
        }
        searchEdit.apply {
            setSingleLine()
            // The field is single-line, so the keyboard can show a search action key instead of
            // inserting a newline.
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            addTextChangedListener(textWatcher)
        }
        deleteKeywordBtn.apply {
            text = "x"
            // Starts hidden because the field starts empty and the watcher only updates it after
            // an edit.
            visibility = View.GONE
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                // setText("") fires the watcher, so the button is hidden and onTextEdited gets the
                // empty text before onClearClicked runs.
                searchEdit.setText("")
                listener?.onClearClicked()
            }
        }
        searchBtn.apply {
            text = context.getString(android.R.string.search_go)
            setPadding(padding, padding, padding, padding)
        }
        addView(backBtn)
        // A width of 0 with weight 1 gives the field all the width left after the three buttons.
        addView(searchEdit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(deleteKeywordBtn)
        addView(searchBtn)
    }

    fun getSearchEdit(): EditText? = searchEdit

    fun getSearchBtn(): View? = searchBtn

    fun getDeleteKeywordBtn(): View? = deleteKeywordBtn

    fun setSearchEditChangeListener(listener: SearchEditListener?) {
        this.listener = listener
    }

    /** Edits of the field no longer reach the listener. */
    fun detachTextWatcher() {
        searchEdit.removeTextChangedListener(textWatcher)
    }
}
