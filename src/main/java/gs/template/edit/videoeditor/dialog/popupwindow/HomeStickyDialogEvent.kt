package gs.template.edit.videoeditor.dialog.popupwindow

import tv.athena.core.sly.SlyMessage

/**
 * The home list scrolled: hide (true) or show again (false) the sticky dialog.
 */
class HomeStickyDialogEvent(private val hide: Boolean) : SlyMessage {
    fun isHide(): Boolean = hide
}
