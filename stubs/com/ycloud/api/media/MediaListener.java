/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It works on files with the Android API: it probes what it can read
 * from a file, writes output files derived from its input and reports progress and completion to
 * the listeners. It replaces the SDK class of the same name.
 */
package com.ycloud.api.media;

/**
 * The same media listener under the name of the media package.
 */
public interface MediaListener extends com.ycloud.api.process.IMediaListener {
}
