package com.google.android.gms.common.internal;

/**
 * Argument checks.
 */
public final class public_ {
    private public_() {
    }

    /**
     * Throws NullPointerException when [reference] is null, else returns it.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
