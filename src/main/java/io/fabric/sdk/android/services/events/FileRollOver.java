/*
 * Roll-over step that RollOverTask calls, with a fallback for when nothing rolls.
 */
package io.fabric.sdk.android.services.events;

import java.io.IOException;

public interface FileRollOver {
    void handleNoRollOver();

    boolean rollFileOver() throws IOException;
}
