/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.gpuimagefilter.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filters of a preview, export or recording session: each added filter gets an id (counting
 * from 1) and keeps its type and the parameters given to it (key 1 is the effect file).
 */
public class PlayerFilterSessionWrapper {

    public static class Filter {
        public final int id;
        public final int type;
        public final Map<Integer, Object> params = new HashMap<>();

        Filter(int id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    private final Map<Integer, Filter> filters = new LinkedHashMap<>();
    private int nextId = 1;

    public synchronized int addFilter(int type, String group) {
        int id = nextId++;
        filters.put(id, new Filter(id, type));
        return id;
    }

    public synchronized void removeFilter(int id) {
        filters.remove(id);
    }

    public synchronized void removeAllFilter() {
        filters.clear();
    }

    public synchronized void updateFilterConf(int id, Map<Integer, ?> params) {
        Filter filter = filters.get(id);
        if (filter != null && params != null) {
            filter.params.putAll(params);
        }
    }

    /**
     * Adds an effect filter (type 8) playing the given effect file at the given intensity.
     */
    public synchronized int applyEffectFile(String effectPath, float intensity) {
        int id = addFilter(8, "-1");
        Map<Integer, Object> params = new HashMap<>();
        params.put(1, effectPath);
        params.put(2, intensity);
        updateFilterConf(id, params);
        return id;
    }

    public synchronized List<Filter> getFilters() {
        return new ArrayList<>(filters.values());
    }
}
