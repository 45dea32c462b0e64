/*
 * Storage contract used by FileRollOverManager: one working file that takes appended bytes, plus
 * rolled files that can be listed and deleted.
 */
package io.fabric.sdk.android.services.events;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface FileStore {
    int getWriteSize();

    void rollFileOver(String fileName) throws IOException;

    boolean isEmpty();

    void writeBytes(byte[] bytes) throws IOException;

    boolean canAppend(int length, int limit);

    List<File> getFiles(int limit);

    void deleteFiles(List<File> list);

    List<File> getAllFiles();

    void deleteActiveFile();
}
