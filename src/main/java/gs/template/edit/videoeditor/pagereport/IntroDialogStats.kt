/*
 * Builds analytics property sets for an intro dialog tied to one material item, each keyed by the
 * item's biId and its subscription model name.
 */
package gs.template.edit.videoeditor.pagereport

import com.yy.hiidostatis.defs.obj.Property

import gs.template.edit.videoeditor.pojo.MaterialItem

class IntroDialogStats(val item: MaterialItem) {

    fun reportDialogShow() {
        val property = Property()
        property.putString("key1", item.biId)
        property.putString("key2", item.subscriptionModel.toString())
    }

    /**
     * Adds the clicked position as a third key, on top of the two keys shared with the other
     * methods.
     */
    fun reportItemClick(pos: Int) {
        val property = Property()
        property.putString("key1", item.biId)
        property.putString("key2", item.subscriptionModel.toString())
        property.putString("key3", pos.toString())
    }

    fun reportBuySuccess() {
        val property = Property()
        property.putString("key1", item.biId)
        property.putString("key2", item.subscriptionModel.toString())
    }
}
