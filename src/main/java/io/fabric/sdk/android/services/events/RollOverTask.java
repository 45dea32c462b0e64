/*
 * Runnable for time-based roll-over: it asks the FileRollOver to roll and, if that returns false,
 * calls handleNoRollOver instead.
 */
package io.fabric.sdk.android.services.events;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;

public class RollOverTask implements Runnable {
    private final Context context;
    private final FileRollOver fileRollOver;

    public RollOverTask(Context context, FileRollOver fileRollOver) {
        this.context = context;
        this.fileRollOver = fileRollOver;
    }

    @Override
    public void run() {
        try {
            CommonUtils.interface__2(this.context, "Performing time based file roll over.");
            // A thrown exception skips handleNoRollOver and is caught below, so the runnable
            // itself never propagates an Exception.
            if (!this.fileRollOver.rollFileOver()) {
                this.fileRollOver.handleNoRollOver();
            }
        } catch (Exception e) {
            CommonUtils.do__5(this.context, "Failed to roll over file", e);
        }
    }
}
