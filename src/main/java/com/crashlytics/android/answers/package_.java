package com.crashlytics.android.answers;

import android.app.Activity;

/**
 * Records a lifecycle event of an activity.
 */
interface package_ {
    void do__5(Activity activity, SessionEvent.Type type);
}
