package com.elbelix.template

import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * The load-more cell at the end of the horizontal material list.
 */
class CustomLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.theme_load_more_view

    override fun getLoadingViewId(): Int = R.id.theme_load_more_loading

    override fun getLoadFailViewId(): Int = R.id.theme_load_more_fail

    override fun getLoadEndViewId(): Int = R.id.theme_load_more_end
}
