/*
 * Stand-in for the AppsFlyer SDK's purchase validation listener (not served): the callbacks the app implements.
 */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
