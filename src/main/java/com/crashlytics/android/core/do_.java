/*
 * Collects the running app's package name, installer package name, version code and version name,
 * together with the caller's API key and secret, into one immutable value. The static factory
 * reads these from the Context, the IdManager and the PackageManager, and throws
 * NameNotFoundException when the package info lookup fails.
 */
package com.crashlytics.android.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.fabric.sdk.android.services.common.IdManager;

/**
 * Represents data associated with an application package.
 */
class do_ {
    public final String agf;
    public final String agx;

    public final String installerPackageName;
    public final String packageName;
    public final String agD;
    public final String versionName;

    public static do_ do__4(Context context, IdManager idManager, String apiKey, String apiSecret) throws PackageManager.NameNotFoundException {
        final String packageName = context.getPackageName();
        final String installerPackageName = idManager.getInstallerPackageName();

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        // The numeric code is kept as decimal text, so 42 becomes "42".
        String versionCode = Integer.toString(packageInfo.versionCode);
        // A missing version name falls back to "0.0", so the factory never stores null here.
        String versionName = packageInfo.versionName == null ? "0.0" : packageInfo.versionName;

        return new do_(apiKey, apiSecret, installerPackageName,
                packageName, versionCode, versionName);
    }

    do_(String apiKey, String apiSecret, String installerPackageName,
            String packageName, String versionCode, String versionName) {
        this.agf = apiKey;
        this.agx = apiSecret;
        this.installerPackageName = installerPackageName;
        this.packageName = packageName;
        this.agD = versionCode;
        this.versionName = versionName;
    }
}
