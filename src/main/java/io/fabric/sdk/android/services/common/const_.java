package io.fabric.sdk.android.services.common;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends records to one file, which is created when missing; knows how many bytes it holds.
 */
public class const_ implements Closeable {
    private final FileOutputStream output;
    private long size;

    public const_(File file) throws IOException {
        this.output = new FileOutputStream(file, true);
        this.size = file.length();
    }

    /** Appends the record. */
    public void nisi(byte[] data) throws IOException {
        output.write(data);
        output.flush();
        size += data.length;
    }

    /** The number of bytes in the file. */
    public int asm() {
        return (int) size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** Whether a record of the given length still fits under the byte limit. */
    public boolean agri(int length, int limit) {
        return size + length <= limit;
    }

    @Override
    public void close() throws IOException {
        output.close();
    }
}
