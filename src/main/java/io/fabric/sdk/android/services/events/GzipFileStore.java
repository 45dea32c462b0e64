/*
 * EventFileStore variant whose only change is createOutputStream. Files moved during roll-over are
 * written through a GZIPOutputStream, while the working file is written exactly as in the parent.
 */
package io.fabric.sdk.android.services.events;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipFileStore extends EventFileStore {
    public GzipFileStore(Context context, File directory, String workingFileName, String targetDirectoryName) throws IOException {
        super(context, directory, workingFileName, targetDirectoryName);
    }

    @Override
    public OutputStream createOutputStream(File targetFile) throws IOException {
        return new GZIPOutputStream(new FileOutputStream(targetFile));
    }
}
