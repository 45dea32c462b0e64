/*
 * Sleeps for val$agV milliseconds on a background thread, then calls val$agW.synchronized__2,
 * which throws a RuntimeException on that thread.
 */
package com.crashlytics.android.core;

import android.os.AsyncTask;

  class else_$1 extends AsyncTask<Void, Void, Void> {
    long val$agV;
    else_ val$agW;
    @Override
    protected Void doInBackground(final Void... pVoids) {
      try {
        Thread.sleep(val$agV);
      } catch (final InterruptedException e) {
        // An interrupt just ends the delay early
      }

      // Both fields must be set before execute.
      val$agW.synchronized__2("Background thread crash");

      return null;
    }
  }
