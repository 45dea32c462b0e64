/*
 * Groups three kits, answersKit, betaKit and crashlyticsCore, into one kit that reports its own
 * identifier and version. The public constructor ends in the package-private one, which stores
 * each kit and exposes all three through jF as a read-only collection. The background work in jH
 * does nothing and yields null through backgroundResult.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.this_;

import io.fabric.sdk.android.char_;
import io.fabric.sdk.android.else_;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class CrashlyticsKit extends char_ implements else_ {
    public final com.crashlytics.android.answers.if_ answersKit;
    public final com.crashlytics.android.beta.do_ betaKit;
    public final this_ crashlyticsCore;
    public final Collection<? extends char_> allKits;

    @Override
    protected Object jH() {
        return backgroundResult();
    }

    public static class Builder {

    }

    public CrashlyticsKit() {
        this(new com.crashlytics.android.answers.if_(), new com.crashlytics.android.beta.do_(), new this_());
    }

    CrashlyticsKit(com.crashlytics.android.answers.if_ answersKit, com.crashlytics.android.beta.do_ betaKit, this_ crashlyticsCore) {
        this.answersKit = answersKit;
        this.betaKit = betaKit;
        this.crashlyticsCore = crashlyticsCore;
        // The wrapper stops callers of jF from adding or removing kits; the order is answers,
        // beta, then core.
        allKits = Collections.unmodifiableCollection(Arrays.asList(answersKit, betaKit, crashlyticsCore));
    }

    @Override
    public Collection<? extends char_> jF() {
        return allKits;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "2.10.1.34";
    }

    protected Void backgroundResult() {
        return null;
    }
}
