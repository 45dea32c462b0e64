/*
 * Stand-in for the Hiido analytics SDK (com.yy.hiidostatis.api.HiidoSDK), which no registry serves.
 * It sends nothing: every report is kept in memory (recordedEvents) and written to the log. The
 * device id (hdid) is made once, kept in the app's preferences and handed out from then on.
 * Written from the app's callers, with only the members they call.
 */
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.yy.hiidostatis.defs.obj.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HiidoSDK {

    private static final String TAG = "HiidoSDK";
    private static final HiidoSDK sInstance = new HiidoSDK();

    private final List<String> mEvents = new ArrayList<>();

    public interface HdidReceiver {
        void onHdidReceived(String hdid);
    }

    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME
    }

    public static HiidoSDK instance() {
        return sInstance;
    }

    private void record(String event) {
        synchronized (mEvents) {
            mEvents.add(event);
        }
        Log.i(TAG, event);
    }

    /**
     * The reports made so far, oldest first, each as one line of text.
     */
    public List<String> recordedEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public void reportTimesEvent(long uid, String eventId, String label) {
        record("times " + eventId + "/" + label + " uid=" + uid);
    }

    public void reportTimesEvent(long uid, String eventId, String label, Property property) {
        record("times " + eventId + "/" + label + " uid=" + uid + " " + property);
    }

    public void reportSrcData(int scode, String uri, String src, long time, Map<String, String> params) {
        record("src " + scode + " " + uri + " " + src + " time=" + time + " " + params);
    }

    public void reportReturnCode(int scode, String uri, long time, String code) {
        record("code " + scode + " " + uri + " time=" + time + " code=" + code);
    }

    public void reportAppsflyer(String data) {
        record("appsflyer " + data);
    }

    public void onResume(long uid, Activity activity) {
        record("resume " + activity.getClass().getName() + " uid=" + uid);
    }

    public void onPause(Activity activity, PageActionReportOption option) {
        record("pause " + activity.getClass().getName() + " " + option);
    }

    /**
     * The device id, made on the first call (32 hex digits) and kept in preferences.
     */
    public synchronized String getHdid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("hiido_sdk", Context.MODE_PRIVATE);
        String hdid = pref.getString("hdid", null);
        if (hdid == null) {
            hdid = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString("hdid", hdid).apply();
        }
        return hdid;
    }

    public void getHdid(Context context, HdidReceiver receiver) {
        receiver.onHdidReceived(getHdid(context));
    }
}
