package gs.template.edit.videoeditor.record.base

/**
 * The recorder screen contract: the presenter side (the record model) and the view it drives.
 */
interface BaseRecordContact {
    interface IBaseRecordPresenter {
        fun detachView()
    }

    interface IBaseRecordView {
        fun onPreviewStart()

        fun onLifecycleStop()
    }
}

enum class BaseRecordState {
    RECORDING, STOPED
}

enum class PreViewState {
    SUCCESS
}

enum class CameraState {
    SUCCESS, RELEASE, FAILURE
}

enum class CancelState {
    PRE_CANCEL, CANCEL
}
