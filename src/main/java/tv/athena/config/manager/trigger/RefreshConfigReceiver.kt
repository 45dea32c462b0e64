package tv.athena.config.manager.trigger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly

/**
 * Receives the refresh alarm of [RefreshConfigTimer] and asks the configs to be fetched again.
 */
class RefreshConfigReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION = "action.com.example.config.refresh"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Sly.postMessage(RefreshConfigEvent())
    }
}
