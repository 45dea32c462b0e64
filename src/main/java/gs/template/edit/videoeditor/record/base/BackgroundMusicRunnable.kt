/*
 * Clears every audio file from the shared recorder, then sets the camera info's background music
 * on it only when one is given.
 */
package gs.template.edit.videoeditor.record.base

import gs.template.edit.videoeditor.pojo.InputBean

internal class BackgroundMusicRunnable(
    private val model: BaseRecordModel,
    private val cameraInfo: InputBean.CameraInfo
) : Runnable {
    override fun run() {
        model.videoRecord.removeAllAudioFile()
        if (cameraInfo.backgroundMusic != null) {
            model.videoRecord.setBackgroundMusic(
                cameraInfo.backgroundMusic, 0, -1,
                true, 0
            )
        }
    }
}
