package gs.template.edit.videoeditor.record.base

import com.ycloud.gpuimagefilter.filter.FilterSessionCallbacks

internal class RecordStartCallback(
    private val model: BaseRecordModel,
    private val sessionId: Int
) : FilterSessionCallbacks.OnPreparedListener {
    override fun onPrepared() {
        val map = HashMap<Int, Any>()
        map[64] = 0
        map[32] = 1
        // The current record flag is passed on, then advanced for the next segment
        map[128] = model.recordFlag++
        model.videoRecord.recordFilterSessionWrapper.updateFilterParams(sessionId, map)
        // Recording starts only after the filter session is prepared and its parameters are
        // updated.
        model.videoRecord.startRecord()
        // setValue here requires onPrepared to run on the main thread.
        model.recordState.value = BaseRecordState.RECORDING
    }
}
