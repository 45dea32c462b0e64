/*
 * Tracks whether the device is on external power. initialize reads the current state from the last
 * battery-status broadcast, then registers two receivers. One sets the flag true on
 * power-connected broadcasts and the other sets it false on power-disconnected ones, and lc
 * returns the flag. The atomic flag pairs initialize with dispose, so registration happens once
 * per cycle and only a registration that actually happened is undone.
 */
package com.crashlytics.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Monitors whether the charger is connected.
 */
class while_ {

    private final Context context;

    /**
     * Used only to read the last battery-status broadcast; no receiver is ever registered against
     * this filter.
     */
    private final static IntentFilter aiC = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private final static IntentFilter aiD = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
    private final static IntentFilter aiE = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);

    // Receives the "power connected" broadcast.
    private final BroadcastReceiver aiH;
    // Receives the "power disconnected" broadcast.
    private final BroadcastReceiver aiG;

    // Whether the device is currently connected to power.
    private boolean aiI;
    // Whether the receivers are registered.
    private final AtomicBoolean aiF;

    public while_(Context context) {
        this.context = context;

        aiH = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                aiI = true;
            }
        };

        aiG = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                aiI = false;
            }
        };

        aiF = new AtomicBoolean(false);
    }

    public void initialize() {
        // getAndSet returns the old value, so a repeated initialize returns here instead of
        // registering the receivers twice.
        if (aiF.getAndSet(true)) {
            return;
        }
        
        // Read the current charging state from the sticky battery broadcast.
        Intent stickyBatteryIntent = context.registerReceiver(null, aiC);
        int status = stickyBatteryIntent != null ?
            stickyBatteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
        // For example, BATTERY_STATUS_FULL counts as connected, while discharging, not charging or
        // the -1 default all give false.
        aiI = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        
        context.registerReceiver(aiH, aiD);
        context.registerReceiver(aiG, aiE);
    }

    public boolean lc() {
        return aiI;
    }

    public void dispose() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this check is needed.
        if (!aiF.getAndSet(false)) {
            return;
        }
        
        context.unregisterReceiver(aiH);
        context.unregisterReceiver(aiG);
    }
}
