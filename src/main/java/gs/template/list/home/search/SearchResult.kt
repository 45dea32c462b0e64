/*
 * Search response typed as HttpResult<Data>, carrying a mutable load-more flag.
 */
package gs.template.list.home.search

import android.support.annotation.Keep

import gs.template.util.http.HttpResult

@Keep
class SearchResult(var isLoadMore: Boolean = false) : HttpResult<Data>()
