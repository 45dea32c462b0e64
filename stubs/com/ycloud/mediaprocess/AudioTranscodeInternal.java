/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.mediaprocess;

import com.ycloud.mediarecord.MediaBase;

import java.util.Locale;

/**
 * Audio clip task: transcode() runs execute(), which cuts [start, start + total] seconds of the
 * input into the output through executeCmd.
 */
public class AudioTranscodeInternal extends MediaBase {

    private String inputPath;
    private String outputPath;
    private double startTime;
    private double totalTime;

    public void setMediaTime(double startTime, double totalTime) {
        this.startTime = startTime;
        this.totalTime = totalTime;
    }

    public void setPath(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void transcode() {
        execute();
    }

    public boolean execute() {
        return executeCmd(String.format(Locale.US, "ffmpeg -y -i \"%s\" -ss %f -t %f \"%s\"", inputPath, startTime, totalTime, outputPath));
    }
}
