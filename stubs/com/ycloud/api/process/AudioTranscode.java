/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.process;

import com.ycloud.mediaprocess.AudioTranscodeInternal;

/**
 * Public audio clip API over AudioTranscodeInternal; a MediaTranscodeListener gets the listener
 * calls as progress (in per mille), completion and failure.
 */
public class AudioTranscode {

    private final AudioTranscodeInternal internal = new AudioTranscodeInternal();

    public AudioTranscode() {
    }

    public void setMediaListener(IMediaListener listener) {
        internal.setMediaListener(listener);
    }

    public void setMediaListener(final MediaTranscodeListener listener) {
        internal.setMediaListener(listener == null ? null : new IMediaListener() {
            @Override
            public void onProgress(float progress) {
                listener.onUpdateProgress((long) (progress * 1000), 1000L);
            }

            @Override
            public void onError(int errorType, String message) {
                listener.onTranscodeFailed(errorType, message);
            }

            @Override
            public void onEnd() {
                listener.onTranscodeCompleted();
            }

            @Override
            public void onExtraInfo(int extraNum, String extraInfo) {
            }
        });
    }

    public void setMediaTime(double startTime, double totalTime) {
        internal.setMediaTime(startTime, totalTime);
    }

    public void setTranscodeRange(double startTime, double totalTime) {
        internal.setMediaTime(startTime, totalTime);
    }

    public void setPath(String inputPath, String outputPath) {
        internal.setPath(inputPath, outputPath);
    }

    public void transcode() {
        internal.transcode();
    }
}
