/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It works on files with the Android API: it probes what it can read
 * from a file, writes output files derived from its input and reports progress and completion to
 * the listeners. It replaces the SDK class of the same name.
 */
package com.ycloud.api.process;

/**
 * Progress (0..1), error, end and extra info of a media task.
 */
public interface IMediaListener {
    void onProgress(float progress);

    void onError(int errorType, String message);

    void onEnd();

    void onExtraInfo(int extraNum, String extraInfo);
}
