/*
 * Each broadcast reads the connection state anew and posts it with the state seen on the one
 * before, so listeners can tell a change such as lost -> back. A failed flag marks an active
 * network whose detailed state is FAILED.
 */
package gs.template.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gs.template.util.share.NetWorkEvent;
import tv.athena.core.sly.Sly;

/**
 * Hears the system's connectivity changes and posts each one as a {@link NetWorkEvent} on the event bus.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private boolean wasAvailable;

    public static void register(Context context) {
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        // Seeds the previous state, so the first event already has something to compare with.
        receiver.wasAvailable = NetworkUtils.isNetworkAvailable(context);
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkUtils.isNetworkAvailable(context);
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean failed = info != null && info.getDetailedState() == NetworkInfo.DetailedState.FAILED;
        Sly.Companion.postMessage(new NetWorkEvent(available, NetworkUtils.isWifi(context), wasAvailable, failed));
        // Updated after posting, so each event carries the old value.
        wasAvailable = available;
    }
}
