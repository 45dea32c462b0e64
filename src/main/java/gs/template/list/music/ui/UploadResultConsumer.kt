/*
 * Handles the Boolean emitted by an upload: on success it sets the dialog to 100, backs out of the
 * screen and shows a toast, on failure it only shows a toast, and in both cases it hides the
 * dialog.
 */
package gs.template.list.music.ui

import gs.template.list.R
import io.reactivex.functions.Consumer
import tv.athena.util.toast.ToastUtil as Toaster

/**
 * 处理上传结果
 */
class UploadResultConsumer(private val fragment: LocalMusicSelectFragment) : Consumer<Boolean> {

    override fun accept(t: Boolean?) {
        // A null result throws NullPointerException through the !!.
        handleUploadResult(t!!)
    }

    fun handleUploadResult(result: Boolean) {
        if (result) {
            fragment.progressDialog?.setProgress(100)
            fragment.activity?.onBackPressed()
            Toaster.showToast(R.string.upload_music_success)
        } else {
            Toaster.showToast(R.string.upload_music_failed)
        }
        fragment.hideUploadingProgress()
    }

}
