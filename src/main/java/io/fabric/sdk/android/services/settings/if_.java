package io.fabric.sdk.android.services.settings;

/**
 * Analytics settings: the byte limit of one events file and how many rolled-over files are kept.
 */
public class if_ {
    /** Bytes one events file may hold before it is rolled over. */
    public final int dJl;
    /** Rolled-over files kept before the oldest are deleted. */
    public final int dJn;

    public if_(int maxByteSizePerFile, int maxFilesToKeep) {
        this.dJl = maxByteSizePerFile;
        this.dJn = maxFilesToKeep;
    }
}
