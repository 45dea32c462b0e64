/*
 * Handles a failed upload: it hides the fragment's progress dialog, shows a failure toast and logs
 * the throwable under the fragment's tag, which UploadResultConsumer does not log for a false
 * result.
 */
package gs.template.list.music.ui

import gs.template.list.R
import gs.template.list.music.ui.LocalMusicSelectFragment.Companion.TAG
import io.reactivex.functions.Consumer
import tv.athena.klog.api.Logger
import tv.athena.util.toast.ToastUtil as Toaster

/**
 * 上传音乐失败错误处理 关闭进度圈 提示上传错误
 */
class UploadErrorConsumer( private val fragment: LocalMusicSelectFragment) : Consumer<Throwable> {

    override fun accept(throwable: Throwable?) {
        fragment.hideUploadingProgress()
        Toaster.showToast(R.string.upload_music_failed)
        Logger.e(TAG, "uploadMusicInfo ", throwable)
    }
}
