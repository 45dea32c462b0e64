/*
 * Stores one serialized ConfigResponse per bssCode as a file in a "config" folder under the app's
 * cache root. getConfigs reads that file on a CoroutinesTask and hands the result to onResponse,
 * or reports an error when nothing is read. updateConfigs writes the response on a background task
 * and only logs failures. Both paths build the file path through getCacheFile, so reads and writes
 * for the same bssCode use the same file.
 */
package tv.athena.config.manager.data

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals
import tv.athena.util.PathProvider
import tv.athena.util.taskexecutor.CoroutinesTask

class ConfigCacheSource: IDataSource {
    companion object {
        /**
         * The %s is filled with the bssCode, so each code gets its own file; for example, bssCode
         * "abc" gives config_abc.dat.
         */
        private val FILE_NAME_FORMAT = "config_%s.dat"

        val TAG = "ConfigCacheSource"

    }
    override fun getConfigs(request: ConfigRequest, onResponse: ((ConfigResponse) -> Unit), onError: ((Throwable) -> Unit)?) {

        try {
            CoroutinesTask<ConfigResponse?>({
                val cache = readCache(request.bssCode)
                cache
            }).onResponse {
                when {
                    // readCache returns null when the file is missing or unreadable, because it
                    // catches IOException, so that case reaches the caller as an error rather than
                    // as a response.
                    it == null -> onError?.invoke(Exception("cache is null"))
                    else -> onResponse(it)
                }
            }.onError {
                onError?.invoke(it)
            }.run()

        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    override fun updateConfigs(response: ConfigResponse) {
        CoroutinesTask<Unit>(
                mHeavyFunction = {
                    saveCache(response)
                }
        ).onError {
          // Write failures are logged only, so callers of updateConfigs get no signal.
          Logger.e(TAG, "", it)
        }.run()
    }

    private fun readCache(bsscode: String):ConfigResponse? {
        var inputStream:FileInputStream? = null
        var `object`: ObjectInputStream? = null
        var config: ConfigResponse? = null
        try {
            inputStream = FileInputStream(getCacheFile(bsscode = bsscode))
            `object` = ObjectInputStream(inputStream)
            config = `object`.readObject() as ConfigResponse
        } catch (e: IOException) {
            Logger.d("config", "readCache error $e")
        } finally {
            inputStream?.close()
        }
        return config
    }

    private fun saveCache(res: ConfigResponse) {
        val file =  getCacheFile(res.bssCode)
        var fos:FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            // Opening the stream this way replaces any earlier contents, so the file keeps only
            // the last response saved for this bssCode.
            fos = FileOutputStream(file)
            oos = ObjectOutputStream(fos)
            oos.writeObject(res)
        } catch (e: FileNotFoundException) {
            Logger.d("config", "saveCache error $e")
        } finally {
            fos?.close()
            oos?.close()
        }
    }

    private fun getCacheFile(bsscode: String): File {
        // With no app context there is no cache root to resolve, so this throws
        // NullPointerException.
        val context = AppGlobals.getContext()?: throw NullPointerException()
        val cacheRootFile = PathProvider.getCacheRootFile(context)
        val configDir = File(cacheRootFile, "config")
        // Creates the config folder on first use so that the file inside it can be created.
        val cacheDir = if(configDir.exists()) {
            configDir
        } else {
            configDir.mkdirs()
            configDir
        }
        return File(cacheDir, String.format(FILE_NAME_FORMAT, bsscode))
    }
}
