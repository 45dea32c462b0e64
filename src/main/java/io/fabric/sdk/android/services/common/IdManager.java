package io.fabric.sdk.android.services.common;

import android.content.Context;

/**
 * Identifiers of the app install and the device.
 */
public class IdManager {
    private final Context context;

    public IdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The package that installed this app, or "" when it is not known. */
    public String getInstallerPackageName() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** The kinds of device identifier, each with its field number in the crash report. */
    public enum DeviceIdentifierType {
        ANDROID_ID(100),
        ANDROID_ADVERTISING_ID(103);

        public final int protobufIndex;

        DeviceIdentifierType(int protobufIndex) {
            this.protobufIndex = protobufIndex;
        }
    }
}
