// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl;

import java.util.HashMap;
import java.util.Map;

public class l4<T> {
    private static final Map<String, l4<?>> d = new HashMap<>();
    final T defaultValue;

    l4(String key, T defaultValue) {
        this.defaultValue = defaultValue;
        d.put(key, this);
    }
}
