package gs.template.edit.videoeditor.record

/**
 * The layouts an edit page switches between: the normal editor and the camera.
 */
class EditLayoutProxy {
    enum class LayoutType {
        NORMAL, CAMERA
    }
}
