package gs.template.edit.videoeditor.base.app.basedata

import android.support.annotation.Keep

/**
 * One page of a recommendation feed: its items, the dispatch id and strategy to ask the next page
 * with, and the server time of the answer.
 */
@Keep
open class BaseRecommendData<T>(var list: List<T>? = null,
                                var dispatchId: String = "",
                                var strategy: String = "",
                                var serverTime: Long = 0L)
