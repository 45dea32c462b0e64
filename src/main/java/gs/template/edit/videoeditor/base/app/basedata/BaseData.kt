/*
 * Generic mutable holder for an optional item list, an end flag and a cursor string.
 */
package gs.template.edit.videoeditor.base.app.basedata

import android.support.annotation.Keep

@Keep
open class BaseData<T>(var list: List<T>? = null,
                       var isEnd: Boolean = false,
                       var nextCursor: String = "")
