package io.fabric.sdk.android.services.if_;

import java.io.File;
import java.util.List;

/**
 * Sends a batch of event files; true when they were sent.
 */
public interface goto_ {
    boolean const__2(List<File> files);
}
