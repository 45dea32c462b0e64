package tv.athena.platform.multidex

import android.app.Activity
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.support.multidex.MultiDex

/**
 * Runs in the install process on a version's first start: installs the secondary dex files off the
 * main thread, tells the waiting app process through the Messenger of the intent, and closes.
 */
class LoadDexActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val messenger = intent.getParcelableExtra<Messenger>(LoadDexKeys.messengerKey)
        Thread {
            MultiDex.install(application)
            messenger?.send(Message.obtain())
            runOnUiThread { finish() }
        }.start()
    }
}
