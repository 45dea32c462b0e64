/*
 * Contract that decides whether a list of files forms an acceptable batch.
 */
package io.fabric.sdk.android.services.events;

import java.io.File;
import java.util.List;

public interface FileBatchValidator {
    boolean isValidBatch(List<File> list);
}
