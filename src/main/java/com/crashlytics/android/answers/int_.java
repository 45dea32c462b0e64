package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event with custom attributes, kept in the order they were put.
 */
public abstract class int_<T extends int_> {
    final Map<String, Object> afg = new LinkedHashMap<>();
}
