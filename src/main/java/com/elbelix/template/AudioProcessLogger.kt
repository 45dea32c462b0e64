/*
 * Logs the export config whenever the exporter reports audio-file processing; it is passed as the
 * audio listener in every export.
 */
package com.elbelix.template

import gs.template.edit.videoeditor.bean.VideoExportBean
import gs.template.edit.videoeditor.export.ExportVideoHandle
import tv.athena.klog.api.Logger

internal object  AudioProcessLogger : ExportVideoHandle.OnProcessAudioFileListener {
    override fun onProcessAudioFile(config: VideoExportBean?) {
        Logger.i("ExportVideoViewModel", "onProcessAudioFile $config")
    }
}
