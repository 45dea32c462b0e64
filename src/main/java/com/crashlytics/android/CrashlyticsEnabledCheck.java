/*
 * Supplies the enabled check for CrashlyticsInitProvider by returning the result of
 * goto_.pulchrum(context).asb() unchanged.
 */
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.goto_;

class CrashlyticsEnabledCheck implements CrashlyticsInitProvider.do_ {
    @Override
    public boolean static__2(Context context) {
        return goto_.pulchrum(context).asb();
    }
}
