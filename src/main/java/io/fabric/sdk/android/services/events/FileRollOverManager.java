/*
 * Writes serialized events into a FileStore and decides when the working file becomes a named
 * rolled file. writeEvent serializes, lets checkRollOver roll first if the bytes do not fit, then
 * writes. rollFileOver names the file through the subclass's generateFileName, stores clock.arZ()
 * in lastRollOverTime and notifies listeners. The other public methods list, delete and prune
 * rolled files, keeping at most maxFilesToKeep by the timestamp parsed from each name.
 */
package io.fabric.sdk.android.services.events;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.else_;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FileRollOverManager<T> {
    protected final Context context;
    /**
     * Declared volatile so that a value stored by rollFileOver on one thread is seen by readers on
     * another.
     */
    protected volatile long lastRollOverTime;
    protected final else_ clock;
    protected final FileStore fileStore;
    private final int maxFilesToKeep;
    /**
     * Copy-on-write, so notifyRollOverListeners iterates a snapshot, and a listener added
     * meanwhile causes no ConcurrentModificationException.
     */
    protected final List<RollOverListener> rollOverListeners = new CopyOnWriteArrayList();
    protected final EventSerializer<T> serializer;

    static class TimestampComparator implements Comparator<FileWithTimestamp> {
        TimestampComparator() {
        }

        @Override
        public int compare(FileWithTimestamp lhs, FileWithTimestamp rhs) {
            int byTimestamp = Long.compare(lhs.timestamp, rhs.timestamp);
            // Ties fall back to the file path, so two files with the same timestamp (for example,
            // two unparseable names both at 0) stay distinct in the TreeSet instead of one being
            // dropped.
            return byTimestamp != 0 ? byTimestamp : lhs.file.compareTo(rhs.file);
        }
    }

    static class FileWithTimestamp {
        final File file;
        final long timestamp;

        public FileWithTimestamp(File file, long timestamp) {
            this.file = file;
            this.timestamp = timestamp;
        }
    }

    protected abstract String generateFileName();

    public FileRollOverManager(Context context, EventSerializer<T> serializer, else_ clock, FileStore fileStore, int maxFilesToKeep) throws IOException {
        // Keeps the application context rather than the context passed in.
        this.context = context.getApplicationContext();
        this.serializer = serializer;
        this.fileStore = fileStore;
        this.clock = clock;
        this.lastRollOverTime = this.clock.arZ();
        this.maxFilesToKeep = maxFilesToKeep;
    }

    public void writeEvent(T event) throws IOException {
        byte[] bytes = this.serializer.serialize(event);
        // The check runs before writing, so an event that does not fit goes into the fresh file
        // after the roll.
        checkRollOver(bytes.length);
        this.fileStore.writeBytes(bytes);
    }

    public void addRollOverListener(RollOverListener listener) {
        if (listener != null) {
            this.rollOverListeners.add(listener);
        }
    }

    public boolean rollFileOver() throws IOException {
        boolean fileRolledOver = false;
        String rolledFileName = null;
        // An empty working file is not rolled and the time is not updated, yet listeners still run
        // and receive null as the name.
        if (!this.fileStore.isEmpty()) {
            rolledFileName = generateFileName();
            this.fileStore.rollFileOver(rolledFileName);
            CommonUtils.do__6(this.context, 4, "Fabric", String.format(Locale.US, "generated new file %s", new Object[]{rolledFileName}));
            fileRolledOver = true;
            this.lastRollOverTime = this.clock.arZ();
        }
        notifyRollOverListeners(rolledFileName);
        return fileRolledOver;
    }

    private void checkRollOver(int newEventSize) throws IOException {
        // The decision comes from fileStore.canAppend, given the event size and the 8000 that
        // getFlushLimit returns; subclasses may override that limit.
        if (!this.fileStore.canAppend(newEventSize, getFlushLimit())) {
            CommonUtils.do__6(this.context, 4, "Fabric", String.format(Locale.US, "session analytics events file is %d bytes, new event is %d bytes, this is over flush limit of %d, rolling it over", new Object[]{Integer.valueOf(this.fileStore.getWriteSize()), Integer.valueOf(newEventSize), Integer.valueOf(getFlushLimit())}));
            rollFileOver();
        }
    }

    protected int getFlushLimit() {
        return 8000;
    }

    protected int getMaxFilesToKeep() {
        return this.maxFilesToKeep;
    }

    private void notifyRollOverListeners(String rolledFileName) {
        for (RollOverListener rollOverListener : this.rollOverListeners) {
            try {
                // Each listener runs in its own try block, so one that throws does not stop the
                // rest.
                rollOverListener.onRollOver(rolledFileName);
            } catch (Exception e) {
                CommonUtils.do__5(this.context, "One of the roll over listeners threw an exception", e);
            }
        }
    }

    public List<File> getSendableFiles() {
        // A limit of 1 means each call hands back at most one rolled file.
        return this.fileStore.getFiles(1);
    }

    public void deleteSentFiles(List<File> files) {
        this.fileStore.deleteFiles(files);
    }

    public void deleteAllEvents() {
        this.fileStore.deleteFiles(this.fileStore.getAllFiles());
        this.fileStore.deleteActiveFile();
    }

    public void deleteOldestFiles() {
        List<File> allFiles = this.fileStore.getAllFiles();
        int maxFilesToKeep = getMaxFilesToKeep();
        // Example: 5 files with a limit of 3 give 2 deletions. They are taken from the front of
        // the timestamp-sorted set, so the two smallest timestamps go, and names that parse to 0
        // sort first.
        if (allFiles.size() > maxFilesToKeep) {
            int numberOfOldestFilesToDelete = allFiles.size() - maxFilesToKeep;
            CommonUtils.interface__2(this.context, String.format(Locale.US, "Found %d files in  roll over directory, this is greater than %d, deleting %d oldest files", new Object[]{Integer.valueOf(allFiles.size()), Integer.valueOf(maxFilesToKeep), Integer.valueOf(numberOfOldestFilesToDelete)}));
            TreeSet<FileWithTimestamp> sortedFiles = new TreeSet(new TimestampComparator());
            for (File file : allFiles) {
                sortedFiles.add(new FileWithTimestamp(file, parseTimestamp(file.getName())));
            }
            ArrayList<File> toDelete = new ArrayList();
            Iterator<FileWithTimestamp> iterator = sortedFiles.iterator();
            while (iterator.hasNext()) {
                toDelete.add(((FileWithTimestamp) iterator.next()).file);
                if (toDelete.size() == numberOfOldestFilesToDelete) {
                    break;
                }
            }
            this.fileStore.deleteFiles(toDelete);
        }
    }

    // File names are expected to have three "_"-separated parts, the last being the timestamp
    // (followed by the file extension, e.g. "sa_<uuid>_<millis>.tap").
    public long parseTimestamp(String fileName) {
        // For sa_abc_12345.tap the parts are sa, abc and 12345.tap. A middle part containing its
        // own underscore makes more than three parts and yields 0.
        String[] parts = fileName.split("_");
        if (parts.length != 3) {
            return 0;
        }
        try {
            // Everything from the first dot on is stripped, so 12345.tap becomes 12345. A
            // non-numeric remainder reaches the catch and yields 0.
            return Long.valueOf(parts[2].split("\\.")[0]).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
