package gs.template.edit.resourceselector.filter

import android.content.Context
import gs.template.edit.resourceselector.loader.LocalResource

/**
 * Decides whether a resource may be picked, given the ones already picked and the slot it goes to;
 * a filter that refuses tells the user why.
 */
interface SelectableFilter {
    fun selectable(context: Context, selected: List<LocalResource?>, resource: LocalResource, position: Int): Boolean
}
