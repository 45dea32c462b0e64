/*
 * Implements int_ by passing extends__2 straight to default__2 and returning its String as an
 * Object; the Context argument is never read.
 */
package com.crashlytics.android.beta;

import android.content.Context;

import io.fabric.sdk.android.services.do_.int_;

/**
 * Deprecated stub that always supplies an empty string.
 */
@Deprecated
public class for_ implements int_ {

    @Override
    public Object extends__2(Context context) throws Exception {
        return default__2(context);
    }

    public String default__2(Context context) throws Exception {
        return "";
    }

}
