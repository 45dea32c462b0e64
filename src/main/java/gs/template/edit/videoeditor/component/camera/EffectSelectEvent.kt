/*
 * Event message carrying material items; getSelectIndex returns the index of the first item marked
 * selected, or -1 when none is.
 */
package gs.template.edit.videoeditor.component.camera

import tv.athena.core.sly.SlyMessage

class EffectSelectEvent(val materialItemList: List<MaterialItemInfo>) : SlyMessage {

    fun getSelectIndex() : Int{
        materialItemList.forEachIndexed { index, materialItemInfo ->
            if (materialItemInfo.selected) {
                return index
            }
        }

        return -1
    }
}
