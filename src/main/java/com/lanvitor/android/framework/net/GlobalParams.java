/*
 * Holds key-value params in insertion order; setting an existing key keeps its place, and copy
 * returns a snapshot so a request encodes without holding the lock.
 */
package com.lanvitor.android.framework.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Params sent with every request. The container hands out one shared instance.
 */
public class GlobalParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public synchronized void setGlobalParam(String key, String value) {
        params.put(key, value);
    }

    synchronized Map<String, String> copy() {
        return new LinkedHashMap<>(params);
    }
}
