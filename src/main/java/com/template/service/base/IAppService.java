/*
 * Declares the facts about the running app that other modules query, with both name results
 * declared non-null.
 */
package com.template.service.base;

import android.support.annotation.Keep;

import org.jetbrains.annotations.NotNull;

/**
 * Facts about the running app.
 */
@Keep
public interface IAppService {
    @NotNull
    String pkgName();

    boolean isBiugolite();

    @NotNull
    String appName();
}
