/*
 * Stand-in for the Play Billing library (com.android.billingclient, not served): replaces it with
 * a local store that answers unpaid. See StandInStore.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
