/*
 * Keeps one shared static table from range codes to lists of hand strings, filled from a
 * Properties object by init and then read by getStrength. Each property value is split on ";", so
 * "a;b;c" becomes three entries. Calling init again replaces entries whose keys repeat. An unknown
 * code returns null.
 */
package jdp.hand_rank;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class HandStrengthMap {
    /**
     * Static, so every caller shares the same contents.
     */
    protected static HashMap<String, List<String>> handStrengthMap = new HashMap<>();

    public static void init(Properties prop) {
        // Load HandStrengthMap from properties
        for (String key : prop.stringPropertyNames()) {
            handStrengthMap.put(key, Arrays.stream(prop.getProperty(key).split(";")).toList());
            Logger.log(LogLevel.INFO, "HandStrengthMap", "Loaded hand strength for " + key + ": " + handStrengthMap.get(key).size());
        }
    }

    /**
     * Returns null rather than an empty list when the code was never loaded.
     */
    public static List<String> getStrength(String rangeCode) {
        if (handStrengthMap.containsKey(rangeCode)) {
            return handStrengthMap.get(rangeCode);
        }
        return null;
    }
}
