/*
 * On preview start, posts SUCCESS with postValue, which works from any thread, and notifies any
 * attached view.
 */
package gs.template.edit.videoeditor.record.base

import com.ycloud.api.videorecord.IVideoPreviewListener

internal class StartPreviewListener(private val model: BaseRecordModel) : IVideoPreviewListener {

    override fun onStart() {
        model.previewState.postValue(PreViewState.SUCCESS)
        model.baseReocordView?.onPreviewStart()
    }
}
