package com.crashlytics.android.answers;

import java.io.IOException;

/**
 * Listener of the analytics session: start, stop, settings, flush, and events being built.
 */
interface private_ {
    void jT();

    void jU();

    void do__4(io.fabric.sdk.android.services.settings.if_ settings, String appIconHash);

    void jW();

    void int__3(SessionEvent.do_ builder);

    boolean jV() throws IOException;
}
