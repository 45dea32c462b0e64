package gs.template.edit.videoeditor.base.app.basedata

import android.support.annotation.Keep

/**
 * One page of a list as the list screens show it; subclasses carry the items and paging state.
 */
@Keep
open class BaseDataPage<T>
