// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl;

import java.util.HashMap;
import java.util.Map;

public class m4 {
    private final Map<l4<?>, Object> values = new HashMap<>();

    public synchronized void a(l4<?> property, Object value) {
        values.put(property, value);
    }
}
