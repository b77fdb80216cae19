/*
 * Holds a hand list per name, built by RangeGenerator.generateRange from a property value. init
 * loads every property, and getRange reads entries back. init adds to the shared static map
 * without clearing it, so a key loaded again is replaced. getRange returns the stored list itself,
 * or null for a null or unknown name.
 */
package jdp.strategy_helpers;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import jdp.hand_rank.RangeGenerator;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class PlayerRangeMap {
   protected static HashMap<String, List<String>> range_map = new HashMap<>();


    public static List<String> getRange(String  exploit) {
        Logger.log(LogLevel.INFO, "TEAM_PLAY_NUTS", "Getting range for: " + exploit);
        if(exploit != null && range_map.containsKey(exploit))
        {
            return range_map.get(exploit);
        }
        Logger.log(LogLevel.INFO, "TEAM_PLAY_NUTS", "Range not found for: " + exploit);
        return null;
    }

    public static void init(Properties r_map)
    {
        for(String key:r_map.stringPropertyNames())
        {
            List<String> range = RangeGenerator.generateRange(r_map.getProperty(key));
            range_map.put(key,range);
            Logger.log(LogLevel.INFO, "PlayerRangeMap", "Loaded hands for "  + key + ": " + range.size());
        }
    }

}
