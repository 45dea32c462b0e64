/*
 * Callback that receives the rolled file's name, or null when FileRollOverManager found nothing to
 * roll.
 */
package io.fabric.sdk.android.services.events;

public interface RollOverListener {
    void onRollOver(String rolledFileName);
}
