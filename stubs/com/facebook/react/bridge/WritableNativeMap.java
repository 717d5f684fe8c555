// Stand-in for React Native's WritableNativeMap (natively C++): a sorted map.
package com.facebook.react.bridge;

import java.util.TreeMap;

public class WritableNativeMap extends TreeMap<String, Object> implements WritableMap {

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }
}
