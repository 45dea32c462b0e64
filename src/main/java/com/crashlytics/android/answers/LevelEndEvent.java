/*
 * Names its event type "levelEnd" through jI and adds nothing else.
 */
package com.crashlytics.android.answers;

public class LevelEndEvent extends public_<LevelEndEvent> {

    @Override
    String jI() {
        return "levelEnd";
    }
}
