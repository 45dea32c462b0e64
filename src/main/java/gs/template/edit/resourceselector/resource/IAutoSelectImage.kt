package gs.template.edit.resourceselector.resource

import io.reactivex.Observable

/**
 * Picks size resources from a list on its own (camera pictures first), for a one-tap fill of the
 * picker's slots.
 */
interface IAutoSelectImage {
    fun <T> startAutoTask(resouceList: List<T>, size: Int, compartor: Comparator<T>?): Observable<List<T>>
}
