/*
 * Supplies the unity version for a package by reading its manifest meta-data through the context's
 * PackageManager. The lookup runs on each call with nothing cached, and every failure path yields
 * null.
 */
package com.crashlytics.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

class UnityVersionProvider implements UnityVersionSource {

    private final Context context;
    private final String packageName;

    public UnityVersionProvider(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public String getUnityVersion() {
        String unityVersion = null;
        final PackageManager packageManager = context.getPackageManager();
        try {
            // GET_META_DATA is required, otherwise applicationInfo.metaData is not filled in.
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            final Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                unityVersion = metaData.getString("io.fabric.unity.crashlytics.version");
            }
        } catch (Exception e) {
            // ignored; the version stays null
        }

        // Null when the package has no meta-data, the key is absent, or the lookup threw.
        return unityVersion;
    }
}
