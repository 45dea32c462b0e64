/*
 * Declares one boolean query, kh, that takes no arguments.
 */
package com.crashlytics.android.core;

interface if_ {
    boolean kh();
}
