/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.gpuimagefilter.filter;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * The filters of a recording: besides the session filters it takes per-recording parameters,
 * ready listeners (called on the main thread once the filter exists) and the voice change mode.
 */
public class RecordFilterSessionWrapper extends PlayerFilterSessionWrapper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int voiceChangeMode;

    public void updateFilterParams(int id, Map<Integer, ?> params) {
        updateFilterConf(id, params);
    }

    public void addFilterReadyListener(final int id, final FilterSessionCallbacks.OnPreparedListener listener) {
        handler.post(() -> {
            for (Filter filter : getFilters()) {
                if (filter.id == id) {
                    listener.onPrepared();
                    return;
                }
            }
        });
    }

    public void setVoiceChangeMode(int mode) {
        voiceChangeMode = mode;
    }
}
