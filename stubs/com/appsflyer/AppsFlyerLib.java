/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib, not served), written from the app's
 * callers with only the members they call. It sends nothing: tracked events are kept in memory
 * (recordedEvents) and logged; it has no attribution, so the conversion listener never receives
 * conversion data. The AppsFlyer id is made once and kept in the app's preferences.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "appsflyer_standin";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private final List<String> mEvents = new ArrayList<>();
    private String mDevKey;
    private String mCustomerUserId;
    private AppsFlyerConversionListener mConversionListener;
    private AppsFlyerInAppPurchaseValidatorListener mValidatorListener;
    private boolean mDebugLog;
    private boolean mCollectAndroidId;
    private boolean mCollectImei;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    private void record(String event) {
        synchronized (mEvents) {
            mEvents.add(event);
        }
        Log.i(TAG, event);
    }

    /**
     * What the app has sent so far, oldest first, one line each (e.g. "event sub_click {}").
     */
    public List<String> recordedEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mConversionListener = listener;
        return this;
    }

    public void startTracking(Application application, String devKey) {
        record("start key=" + devKey + " user=" + mCustomerUserId);
    }

    public void setCustomerUserId(String id) {
        mCustomerUserId = id;
    }

    public void setDebugLog(boolean debugLog) {
        mDebugLog = debugLog;
    }

    public void setCollectAndroidID(boolean collect) {
        mCollectAndroidId = collect;
    }

    public void setCollectIMEI(boolean collect) {
        mCollectImei = collect;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        mValidatorListener = listener;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("event " + eventName + " " + (eventValues == null ? "{}" : eventValues.toString()));
    }

    /**
     * Tracks the opening of the app from a link: the launching intent's data.
     */
    public void sendDeepLinkData(Activity activity) {
        record("deeplink " + (activity.getIntent() == null ? null : activity.getIntent().getData()));
    }
}
