package io.fabric.sdk.android.services.do_;

import android.content.Context;

/**
 * Loads a value for a context.
 */
public interface int_ {
    Object extends__2(Context context) throws Exception;
}
