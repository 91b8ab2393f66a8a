// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map kept in Java; values are strings, numbers, booleans, maps, arrays or null. */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) mValues.get(name);
    }

    @Override
    public int getInt(String name) {
        // A missing key ends in NullPointerException here; React Native throws NoSuchKeyException.
        return ((Number) mValues.get(name)).intValue();
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    /** Puts a value as JS gave it: numbers, booleans, strings, null, maps and arrays. */
    public void putValue(String key, Object value) {
        mValues.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : mValues.entrySet()) {
            // Numbers stay as they were put; React Native gives them as Double.
            map.put(e.getKey(), Arguments.toJava(e.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
