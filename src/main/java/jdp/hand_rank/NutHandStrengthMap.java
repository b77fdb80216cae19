/*
 * Holds a static map from range code to a list of hand-strength labels. init fills it from
 * Properties whose values are separated by ';'. getStrength returns null for any unknown code.
 */
package jdp.hand_rank;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class NutHandStrengthMap {

    protected static HashMap<String, List<String>> handStrengthMap = new HashMap<>();

    /**
     * Repeated calls overwrite entries with the same key and keep all others.
     */
    public static void init(Properties prop) {
        for (String key : prop.stringPropertyNames()) {
            handStrengthMap.put(key, Arrays.stream(prop.getProperty(key).split(";")).toList());
            Logger.log(LogLevel.INFO, "NutHandStrengthMap", "Loaded nut hand strength for " + key + ": " + handStrengthMap.get(key).size());
        }
    }

    public static List<String> getStrength(String rangeCode) {
        if (handStrengthMap.containsKey(rangeCode)) {
            return handStrengthMap.get(rangeCode);
        }
        return null;
    }
}
