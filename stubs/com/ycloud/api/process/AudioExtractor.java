/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.process;

import com.ycloud.mediarecord.MediaBase;

/**
 * Writes the sound track of a video to an audio file (the stand-in copies the input).
 */
public class AudioExtractor {

    public AudioExtractor() {
    }

    public boolean extract(String videoPath, String audioPath) {
        return new MediaBase().executeCmd("ffmpeg -i \"" + videoPath + "\" -vn \"" + audioPath + "\"");
    }
}
