/*
 * Runs a Looper thread that starts an activity in the app's own package and hands it a Messenger.
 * Any message sent back through that Messenger wakes one thread waiting on loadDexLock and records
 * a dex-loaded flag in CommonPref. The thread then keeps looping until exit is called.
 */
package tv.athena.platform.multidex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.util.Log
import tv.athena.util.PackageKeys
import tv.athena.util.pref.CommonPref

internal class LoadDexThread(private val base: Context?, private val activityClass: Class<*>, private val loadDexLock: Any) : Thread() {
    private lateinit var mHandler: Handler
    private lateinit var mLooper: Looper

    override fun run() {
        Looper.prepare()

        mLooper = Looper.myLooper()
        // The no-argument Handler binds to this thread's Looper, so it has to be created after
        // Looper.prepare.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // wake the waiting loader and remember that the dex has been loaded
                synchronized(loadDexLock) {
                    (loadDexLock as Object).notify()
                    // Throws if base is null. The flag is written while still holding loadDexLock.
                    CommonPref.instance().putBoolean(PackageKeys.dexLoadedKey(base!!), true)
                }
            }
        }
        val mMessenger = Messenger(mHandler)
        val intent = Intent()
        intent.component = ComponentName(base?.packageName, activityClass.name)
        // NEW_TASK is required because base may be a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(LoadDexKeys.messengerKey, mMessenger)

        Log.e("LoadDexThread", "----------LoadDexThread start in process ${Process.myPid()}----------")

        base?.startActivity(intent)

        Looper.loop()
    }

    fun exit() {
        // Only valid once run has assigned mLooper. Calling it earlier throws
        // UninitializedPropertyAccessException.
        mLooper.quit()
    }
}
