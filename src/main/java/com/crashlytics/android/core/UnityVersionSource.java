package com.crashlytics.android.core;

/**
 * The Unity version the app was built with, or null.
 */
interface UnityVersionSource {
    String getUnityVersion();
}
