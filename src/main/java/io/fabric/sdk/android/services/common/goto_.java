package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Whether crash data may be collected for this app: the app's manifest meta-data
 * "firebase_crashlytics_collection_enabled" decides, and collection is on when it is absent.
 */
public class goto_ {
    private static final String COLLECTION_ENABLED_KEY = "firebase_crashlytics_collection_enabled";

    private final Context context;

    private goto_(Context context) {
        this.context = context;
    }

    public static goto_ pulchrum(Context context) {
        return new goto_(context);
    }

    public boolean asb() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null || metaData.getBoolean(COLLECTION_ENABLED_KEY, true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
