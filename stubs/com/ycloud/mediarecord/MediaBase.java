/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.mediarecord;

import com.ycloud.api.process.IMediaListener;
import com.ycloud.toolbox.file.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the command-line media tasks. executeCmd takes an ffmpeg-style command
 * ("ffmpeg -i IN ... OUT"), writes OUT from IN on the calling thread and reports to the listener:
 * a ".gif" output gets a one-frame GIF coloured from the input's bytes, any other output a copy of
 * the input. A missing input or an unwritable output ends in onError.
 */
public class MediaBase {

    protected IMediaListener mediaListener;

    public MediaBase() {
    }

    public void setMediaListener(IMediaListener listener) {
        mediaListener = listener;
    }

    public void release() {
        mediaListener = null;
    }

    public boolean executeCmd(String cmd) {
        List<String> args = split(cmd);
        String input = null;
        for (int i = 0; i < args.size() - 1; i++) {
            if ("-i".equals(args.get(i))) {
                input = args.get(i + 1);
            }
        }
        String output = args.isEmpty() ? null : args.get(args.size() - 1);
        IMediaListener listener = mediaListener;
        if (input == null || output == null || output.equals(input) || !FileUtils.exists(input)) {
            if (listener != null) {
                listener.onError(-1, "input not found: " + input);
            }
            return false;
        }
        boolean ok = output.toLowerCase().endsWith(".gif") ? writeGif(input, output) : FileUtils.copyFile(input, output);
        if (listener != null) {
            if (ok) {
                listener.onProgress(1f);
                listener.onEnd();
            } else {
                listener.onError(-2, "cannot write " + output);
            }
        }
        return ok;
    }

    private static boolean writeGif(String input, String output) {
        int r = 0, g = 0, b = 0;
        try (InputStream in = new FileInputStream(input)) {
            byte[] head = new byte[3];
            int n = in.read(head);
            if (n > 0) r = head[0] & 0xff;
            if (n > 1) g = head[1] & 0xff;
            if (n > 2) b = head[2] & 0xff;
        } catch (IOException e) {
            return false;
        }
        byte[] gif = {
                'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) r, (byte) g, (byte) b, 0, 0, 0,
                0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
                2, 2, 0x44, 1, 0, 0x3b};
        FileUtils.createFile(output);
        try (OutputStream os = new FileOutputStream(output)) {
            os.write(gif);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static List<String> split(String cmd) {
        List<String> args = new ArrayList<>();
        if (cmd == null) {
            return args;
        }
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : cmd.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    args.add(current.toString());
                }
                current.setLength(0);
                any = false;
            } else {
                current.append(c);
                any = true;
            }
        }
        if (any) {
            args.add(current.toString());
        }
        return args;
    }
}
