package com.crashlytics.android.answers;

/**
 * A predefined event; its type name comes from {@link #jI()}.
 */
public abstract class public_<T extends public_> {
    abstract String jI();
}
