/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.process;

public abstract class MediaTranscodeListener {

    public void onUpdateProgress(long progress, long total) {
    }

    public void onTranscodeCompleted() {
    }

    public void onTranscodeFailed(int errorType, String message) {
    }
}
