package com.crashlytics.android.core;

/**
 * What a report keeps of a throwable: class name, message, stack frames, and the same of its cause.
 */
class ExceptionInfo {
    public final String className;
    public final String message;
    public final StackTraceElement[] stacktrace;
    public final ExceptionInfo cause;

    ExceptionInfo(Throwable throwable) {
        this.className = throwable.getClass().getName();
        this.message = throwable.getLocalizedMessage();
        this.stacktrace = throwable.getStackTrace();
        Throwable throwableCause = throwable.getCause();
        this.cause = throwableCause != null ? new ExceptionInfo(throwableCause) : null;
    }
}
