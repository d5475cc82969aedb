package com.meldarix.wlhy.vhc.safe;

import java.util.LinkedHashMap;
import java.util.Map;

public class HashUtils {

    /**
     * A map of key, value, key, value ... in the order given.
     */
    public static Map<String, Object> getMap(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return map;
    }
}
