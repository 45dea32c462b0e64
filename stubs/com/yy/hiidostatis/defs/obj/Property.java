/*
 * Stand-in for the Hiido analytics SDK's event property bag (com.yy.hiidostatis.defs.obj.Property),
 * which no registry serves: the key/value pairs sent with an event. Written from the app's callers.
 */
package com.yy.hiidostatis.defs.obj;

import java.util.LinkedHashMap;
import java.util.Map;

public class Property {

    // read by reflection (HiidoReporterKt.getHiidoString)
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public void putString(String key, String value) {
        mParams.put(key, value);
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
