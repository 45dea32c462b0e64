package com.google.android.gms.common.util;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Holds the battery-changed intent filter and a cached battery value.
 */
public final class BatteryUtils {

  private static final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
  /**
   * NaN means no value is cached yet. Every comparison with NaN is false.
   */
  private static float batteryFraction = Float.NaN;
}
