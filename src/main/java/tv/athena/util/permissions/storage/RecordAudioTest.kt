/*
 * Probes microphone access by actually starting a recording into a temporary file. Success returns
 * true, and any failure returns true only when the device lacks a microphone. Cleanup then tries
 * to stop and release the recorder and removes the temporary file, whatever happened.
 */
package tv.athena.util.permissions.storage

import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import tv.athena.klog.api.Logger
import java.io.File

class RecordAudioTest(private val mContext: Context) : PermissionTest {

    private val TAG = "permissions_SensorsTest"

    override fun test(): Boolean {
        var rtnVal = false
        val recorder = MediaRecorder()
        var tempFile: File? = null
        try {
            // The file is created before any recorder setup, so finally can delete it even when a
            // later step throws.
            tempFile = File.createTempFile("permission", "test")
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            recorder.setOutputFile(tempFile!!.absolutePath)
            recorder.prepare()
            recorder.start()
            rtnVal = true
        } catch (t: Throwable) {
            Logger.e(TAG, "", t)
            // A failed recording only counts as passed when the device has no microphone
            rtnVal = !mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
        } finally {
            // stop throws if recording never started, so each cleanup call is wrapped on its own
            // and release and delete still run.
            try {
                recorder.stop()
            } catch (e: Exception) {
            }
            try {
                recorder.release()
            } catch (e: Exception) {
            }
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete()
            }
        }
        return rtnVal
    }
}
