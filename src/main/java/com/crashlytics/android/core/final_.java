/*
 * Places an uncaught-exception handler in front of a previous one. Each crash goes first to a do_
 * delegate, along with the settings provider and reporting flag, and then to the stored default
 * handler. The atomic flag is true while a crash is being processed, and kv exposes it to other
 * threads.
 */
package com.crashlytics.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

class final_ implements Thread.UncaughtExceptionHandler {
  private final do_ aiu;
  private final boolean aiw;
  private final Thread.UncaughtExceptionHandler aix;
  private final if_ aiv;
  private final AtomicBoolean aiy;

  public final_(
      do_ delegate,
      if_ settingsProvider,
      boolean reportsEnabled,
      Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
    this.aiu = delegate;
    this.aiv = settingsProvider;
    this.aiw = reportsEnabled;
    this.aix = defaultUncaughtExceptionHandler;
    aiy = new AtomicBoolean(false);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // The flag is set before the delegate runs, so kv reports true for the whole processing.
    aiy.set(true);
    try {
      aiu.if__3(aiv, thread, ex, aiw);
    } catch (Exception e) {
      io.fabric.sdk.android.int_
          .arC()
          .e(
              "CrashlyticsCore",
              "An error occurred in the uncaught exception handler",
              e);
    } finally {
      io.fabric.sdk.android.int_
            .arC()
            .d(
                    "CrashlyticsCore",
                    "Crashlytics completed exception processing. Invoking default exception handler."
            );
        aix.uncaughtException(thread, ex);

      aiy.set(false);
    }
  }

  boolean kv() {
    return aiy.get();
  }

  interface if_ {
    io.fabric.sdk.android.services.settings.float_ kD();
  }

  interface do_ {
    void if__3(
        if_ settingsProvider,
        Thread thread,
        Throwable ex,
        final boolean reportsEnabled);
  }
}
