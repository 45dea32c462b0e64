/*
 * Keeps events in a working file and moves finished files into a roll-over subdirectory. Bytes go
 * to activeWriter, a const_ opened on the working file. rollFileOver closes that writer, copies
 * the working file under the given name into the subdirectory, deletes the working file, and opens
 * a fresh const_ on the same path. getFiles, getAllFiles and deleteFiles act only on the
 * subdirectory. isEmpty, canAppend, getWriteSize and deleteActiveFile act on the current writer or
 * the working file.
 */
package io.fabric.sdk.android.services.events;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.const_;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventFileStore implements FileStore {
    private File activeFile;
    private const_ activeWriter;
    private final Context context;
    private final File directory;
    private final String rollOverDirectoryName;
    private File rollOverDirectory;

    public EventFileStore(Context context, File directory, String workingFileName, String targetDirectoryName) throws IOException {
        this.context = context;
        this.directory = directory;
        this.rollOverDirectoryName = targetDirectoryName;
        this.activeFile = new File(this.directory, workingFileName);
        this.activeWriter = new const_(this.activeFile);
        // This runs after the writer is opened and creates the subdirectory if it is absent, so
        // listing and moving files have a target.
        createRollOverDirectory();
    }

    private void createRollOverDirectory() {
        this.rollOverDirectory = new File(this.directory, this.rollOverDirectoryName);
        if (!this.rollOverDirectory.exists()) {
            this.rollOverDirectory.mkdirs();
        }
    }

    @Override
    public void writeBytes(byte[] bytes) throws IOException {
        this.activeWriter.nisi(bytes);
    }

    @Override
    public int getWriteSize() {
        return this.activeWriter.asm();
    }

    @Override
    public void rollFileOver(String targetFileName) throws IOException {
        // Closing first lets the copy read the whole working file. The writer is rebuilt only
        // after the move, on the path moveFile has just deleted.
        this.activeWriter.close();
        moveFile(this.activeFile, new File(this.rollOverDirectory, targetFileName));
        this.activeWriter = new const_(this.activeFile);
    }

    private void moveFile(File workingFile, File target) throws IOException {
        FileInputStream fis = null;
        OutputStream fos = null;
        try {
            fis = new FileInputStream(workingFile);
            fos = createOutputStream(target);
            // The copy goes through a 1024-byte buffer. createOutputStream is the hook subclasses
            // override to change how the target is written.
            CommonUtils.do__9(fis, fos, new byte[1024]);
        } finally {
            CommonUtils.do__7(fis, "Failed to close file input stream");
            CommonUtils.do__7(fos, "Failed to close output stream");
            // This runs in the finally block, after both streams are handed to CommonUtils.do__7.
            workingFile.delete();
        }
    }

    public OutputStream createOutputStream(File targetFile) throws IOException {
        return new FileOutputStream(targetFile);
    }

    @Override
    public List<File> getFiles(int limit) {
        List<File> files = new ArrayList();
        for (File file : this.rollOverDirectory.listFiles()) {
            files.add(file);
            // The check follows the add, so a nonempty directory yields at least one file even for
            // a limit of zero. With limit 1, the first file in listFiles order is returned.
            if (files.size() >= limit) {
                break;
            }
        }
        return files;
    }

    @Override
    public void deleteFiles(List<File> files) {
        for (File file : files) {
            CommonUtils.interface__2(this.context, String.format("deleting sent analytics file %s", new Object[]{file.getName()}));
            file.delete();
        }
    }

    @Override
    public List<File> getAllFiles() {
        return Arrays.asList(this.rollOverDirectory.listFiles());
    }

    @Override
    public void deleteActiveFile() {
        try {
            this.activeWriter.close();
        } catch (IOException e) {
        }
        this.activeFile.delete();
    }

    @Override
    public boolean isEmpty() {
        // Only the current writer is consulted, so rolled files in the subdirectory do not make
        // the store non-empty.
        return this.activeWriter.isEmpty();
    }

    @Override
    public boolean canAppend(int length, int limit) {
        return this.activeWriter.agri(length, limit);
    }
}
