/*
 * Singleton that sends search requests through its SearchApi-typed api, adding two fixed arguments
 * around the caller's text, type, cursor and count.
 */
package gs.template.list.home.search

import gs.template.common.network.repo.BaseBiugoDataRepository
import io.reactivex.Observable

object SearchRepository : BaseBiugoDataRepository<SearchApi>() {
    override fun getType(): Class<SearchApi> {
        return SearchApi::class.java
    }
    fun requestSearch(text: String, type: String, cursor: String, count: Int): Observable<SearchResult> {
        return api.search("BIUGOLITE", text, type, cursor, count, "0")
    }
}
