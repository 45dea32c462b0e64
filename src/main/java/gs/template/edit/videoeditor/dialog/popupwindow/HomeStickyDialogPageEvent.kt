package gs.template.edit.videoeditor.dialog.popupwindow

import tv.athena.core.sly.SlyMessage

/**
 * The home screen moved to the page (tab) of this type.
 */
class HomeStickyDialogPageEvent(val pageType: Int) : SlyMessage
