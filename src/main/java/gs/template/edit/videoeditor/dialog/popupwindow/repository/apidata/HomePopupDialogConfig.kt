package gs.template.edit.videoeditor.dialog.popupwindow.repository.apidata

import java.io.Serializable

/**
 * Configuration of the home sticky dialog: on which pages it may show, its cover and where a tap
 * leads.
 */
class HomePopupDialogConfig : Serializable {
    class GuideConfigView : Serializable {
        var showPage: List<Int>? = null
        var actionUrl: String? = null
        var coverUrl: String? = null
    }
}
