/*
 * Implements private_ with empty bodies, so every call is ignored; jV reports false and never
 * throws the IOException its signature allows.
 */
package com.crashlytics.android.answers;

import java.io.IOException;

class NoOpSessionListener implements private_ {
    @Override
    public void jT() {

    }

    @Override
    public void jU() {

    }

    @Override
    public void do__4(io.fabric.sdk.android.services.settings.if_ settings, String appIconHash) {

    }

    @Override
    public void jW() {

    }

    @Override
    public void int__3(SessionEvent.do_ builder) {

    }

    @Override
    public boolean jV() throws IOException {
        return false;
    }
}
