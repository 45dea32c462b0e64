/*
 * Immutable holder for an id, a name and a version string; EMPTY is a shared instance with all
 * three null.
 */
package com.crashlytics.android.core;

public class VersionInfo {

    public static final VersionInfo EMPTY = new VersionInfo();

    public final String id;
    public final String name;
    public final String version;

    public VersionInfo() {
        this(null, null, null);
    }

    public VersionInfo(String id, String name, String version) {
        this.id = id;
        this.name = name;
        this.version = version;
    }
}
