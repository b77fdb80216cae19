/*
 * Maps a flop string to the flop whose solved strategy should be used, and to the single-character
 * substitutions that turn one into the other. load builds the table from text lines, and the two
 * getters read it afterwards. Before load runs the table is null, so load must come first. A flop
 * with no entry maps to itself with an empty substitution map.
 */
package jdp.server;

import java.util.HashMap;
import java.util.List;

import jdp.hand_solver.Card;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class StrategyMapper {
HashMap<String, StrategyChangeMapPair> strategy_map;


    /**
     * Each line has the form "KEY REF1;REF2;...", and every reference becomes a table key pointing
     * at a pair built from KEY and that reference. Blank lines are skipped. Lines that do not
     * split into exactly two space-separated items are logged and skipped. A reference repeated
     * later overwrites the earlier entry.
     */
    public void load(List<String> strategy_map_source) {
    // A fresh table is made on every call, so reloading drops all earlier entries.
    strategy_map = new HashMap<>();
        for (String line : strategy_map_source) {
            if (line.length() > 0) {
                String[] items = line.split(" ");
                if (items.length == 2) {
                    String[] references = items[1].split(";");

                    for (String ref : references) {
                        strategy_map.put(ref, new StrategyChangeMapPair(items[0], ref));
                    }
                } else {
                    Logger.log(LogLevel.ERROR, "ERROR", "#0 while parsing STRATEGY_MAP incorrect line was found: " + line );
                }
            }


        }
    }

    public String getSolvedStrategy(String flop) {
        if (strategy_map.containsKey(flop)) {
            return strategy_map.get(flop).key;
        }
        return flop;
    }

    public HashMap<String, String> getStrategyChangeMap(String flop) {
        if (strategy_map.containsKey(flop)) {
            return strategy_map.get(flop).value;
        }
        return new HashMap<>();
    }

    private class StrategyChangeMapPair {
        String key;
        HashMap<String, String> value;

        /**
         * Compares the first three characters position by position and maps each reference
         * character to the key character wherever they differ. For key "AKQ" and reference "AKJ"
         * the map is {J=Q}. Identical strings give an empty map, and strings shorter than three
         * characters make substring throw.
         */
        public StrategyChangeMapPair(String key, String reference) {
            this.key = key;
            this.value = new HashMap<>();

            if(!key.equals(reference))
            {
                String current_1 = reference.substring(0,1);
                String current_2 = reference.substring(1,2);
                String current_3 = reference.substring(2,3);

                String strategy_1 = key.substring(0,1);
                String strategy_2 = key.substring(1,2);
                String strategy_3 = key.substring(2,3);
                    if(!current_1.equals(strategy_1))
                    {
                        value.put(current_1,strategy_1);
                    }
                    if(!current_2.equals(strategy_2))
                    {
                        value.put(current_2,strategy_2);
                    }
                    if(!current_3.equals(strategy_3))
                    {
                        value.put(current_3,strategy_3);
                    }

            }

        }

        private void setRangeChanges(String range_from, String range_to ,Integer delta)
        {
            Integer from = Card.getIntValue(range_from);
            Integer to = Card.getIntValue(range_to);

            for(int i = from; i >= to; i--)
            {
                value.put(Card.getValue(i),Card.getValue(i + delta));
            }
            value.put(Card.getValue(to + delta),range_from);

        }

        private void setShiftLowerChanges(String high_card ,Integer delta)
        {
            int up_to = Card.getIntValue(high_card) - 1;
            int from = 3;
            if(delta > 0)
            {
                up_to = up_to - delta;
                from = 2;
            }


            for(int i = from; i <= up_to; i++)
            {
                value.put(Card.getValue(i),Card.getValue(i + delta));
            }
            if(delta > 0)
            {
                value.put(Card.getValue(up_to + 1),"2");
            }
            else {
                value.put("2",Card.getValue(up_to + 1));
            }

        }
    }


}
