package io.fabric.sdk.android.services.settings;

/**
 * The settings the crash handler works with.
 */
public class float_ {
}
