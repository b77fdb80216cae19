/*
 * Answers "IP" or "OOP" for the hero after the flop, given a situation string "HEROvsVILLAIN",
 * using a static table of hardcoded entries. getPostFlopHeroPosition fills the table on first use.
 * It then tries the exact string, then the form returned by
 * TableSituationConverter.normalizeSituation, and throws StrategyException when neither is a key.
 * getPostFlopVillainPosition returns the opposite of the hero answer. The table is static, so
 * every caller shares it.
 */
package jdp.strategy_helpers;

import java.util.HashMap;

import jdp.strategy_managers.StrategyException;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class PlayerPositionMap {
    /**
     * initMap only puts entries, so repeated calls rewrite the same values instead of growing the
     * map.
     */
    protected static HashMap<String, String> position_map = new HashMap<>();

    public static void initMap() {
        Logger.log(LogLevel.DEBUG, "PlayerPositionMap", "Loading hardcoded PlayerPosition map");
        // Within each block the positions follow the order SB, BB, UTG-2, UTG-1, UTG, UTG+1, MP,
        // LJ, HJ, CO, BU. The first position gets "IP" against opponents earlier in that order and
        // "OOP" against later ones, so SB is "OOP" against every opponent and BU is "IP" against
        // every opponent.
        position_map.put("SBvsBB", "OOP");
        position_map.put("SBvsUTG-2", "OOP");
        position_map.put("SBvsUTG-1", "OOP");
        position_map.put("SBvsUTG", "OOP");
        position_map.put("SBvsUTG+1", "OOP");
        position_map.put("SBvsMP", "OOP");
        position_map.put("SBvsLJ", "OOP");
        position_map.put("SBvsHJ", "OOP");
        position_map.put("SBvsCO", "OOP");
        position_map.put("SBvsBU", "OOP");

        position_map.put("BBvsSB", "IP");
        position_map.put("BBvsUTG-2", "OOP");
        position_map.put("BBvsUTG-1", "OOP");
        position_map.put("BBvsUTG", "OOP");
        position_map.put("BBvsUTG+1", "OOP");
        position_map.put("BBvsMP", "OOP");
        position_map.put("BBvsLJ", "OOP");
        position_map.put("BBvsHJ", "OOP");
        position_map.put("BBvsCO", "OOP");
        position_map.put("BBvsBU", "OOP");


        position_map.put("UTG-2vsSB", "IP");
        position_map.put("UTG-2vsBB", "IP");
        position_map.put("UTG-2vsUTG-1", "OOP");
        position_map.put("UTG-2vsUTG", "OOP");
        position_map.put("UTG-2vsUTG+1", "OOP");
        position_map.put("UTG-2vsMP", "OOP");
        position_map.put("UTG-2vsLJ", "OOP");
        position_map.put("UTG-2vsHJ", "OOP");
        position_map.put("UTG-2vsCO", "OOP");
        position_map.put("UTG-2vsBU", "OOP");



        position_map.put("UTG-1vsSB", "IP");
        position_map.put("UTG-1vsBB", "IP");
        position_map.put("UTG-1vsUTG-2", "IP");
        position_map.put("UTG-1vsUTG", "OOP");
        position_map.put("UTG-1vsUTG+1", "OOP");
        position_map.put("UTG-1vsMP", "OOP");
        position_map.put("UTG-1vsLJ", "OOP");
        position_map.put("UTG-1vsHJ", "OOP");
        position_map.put("UTG-1vsCO", "OOP");
        position_map.put("UTG-1vsBU", "OOP");


        position_map.put("UTGvsSB", "IP");
        position_map.put("UTGvsBB", "IP");
        position_map.put("UTGvsUTG-2", "IP");
        position_map.put("UTGvsUTG-1", "IP");
        position_map.put("UTGvsUTG+1", "OOP");
        position_map.put("UTGvsMP", "OOP");
        position_map.put("UTGvsLJ", "OOP");
        position_map.put("UTGvsHJ", "OOP");
        position_map.put("UTGvsCO", "OOP");
        position_map.put("UTGvsBU", "OOP");


        position_map.put("UTG+1vsSB", "IP");
        position_map.put("UTG+1vsBB", "IP");
        position_map.put("UTG+1vsUTG-2", "IP");
        position_map.put("UTG+1vsUTG-1", "IP");
        position_map.put("UTG+1vsUTG", "IP");
        position_map.put("UTG+1vsMP", "OOP");
        position_map.put("UTG+1vsLJ", "OOP");
        position_map.put("UTG+1vsHJ", "OOP");
        position_map.put("UTG+1vsCO", "OOP");
        position_map.put("UTG+1vsBU", "OOP");


        position_map.put("MPvsSB", "IP");
        position_map.put("MPvsBB", "IP");
        position_map.put("MPvsUTG-2", "IP");
        position_map.put("MPvsUTG-1", "IP");
        position_map.put("MPvsUTG", "IP");
        position_map.put("MPsUTG+1", "IP");
        position_map.put("MPvsLJ", "OOP");
        position_map.put("MPvsHJ", "OOP");
        position_map.put("MPvsCO", "OOP");
        position_map.put("MPvsBU", "OOP");


        position_map.put("LJvsSB", "IP");
        position_map.put("LJvsBB", "IP");
        position_map.put("LJvsUTG-2", "IP");
        position_map.put("LJvsUTG-1", "IP");
        position_map.put("LJvsUTG", "IP");
        position_map.put("LJsUTG+1", "IP");
        position_map.put("LJvsMP", "IP");
        position_map.put("LJvsHJ", "OOP");
        position_map.put("LJvsCO", "OOP");
        position_map.put("LJvsBU", "OOP");




       position_map.put("HJvsSB", "IP");
       position_map.put("HJvsBB", "IP");
       position_map.put("HJvsUTG-2", "IP");
       position_map.put("HJvsUTG-1", "IP");
       position_map.put("HJvsUTG", "IP");
       position_map.put("HJsUTG+1", "IP");
       position_map.put("HJvsMP", "IP");
       position_map.put("HJvsLJ", "IP");
       position_map.put("HJvsCO", "OOP");
       position_map.put("HJvsBU", "OOP");


       position_map.put("COvsSB", "IP");
       position_map.put("COvsBB", "IP");
       position_map.put("COvsUTG-2", "IP");
       position_map.put("COvsUTG-1", "IP");
       position_map.put("COvsUTG", "IP");
       position_map.put("COsUTG+1", "IP");
       position_map.put("COvsMP", "IP");
       position_map.put("COvsLJ", "IP");
       position_map.put("COvsHJ", "IP");
       position_map.put("COvsBU", "OOP");


       position_map.put("BUvsSB", "IP");
       position_map.put("BUvsBB", "IP");
       position_map.put("BUvsUTG-2", "IP");
       position_map.put("BUvsUTG-1", "IP");
       position_map.put("BUvsUTG", "IP");
       position_map.put("BUsUTG+1", "IP");
       position_map.put("BUvsMP", "IP");
       position_map.put("BUvsLJ", "IP");
       position_map.put("BUvsHJ", "IP");
       position_map.put("BUvsCO", "IP");

    }

    public static String getPostFlopHeroPosition(String situation) throws StrategyException {
        // The table is filled on the first lookup while it is still empty, so no separate init
        // call is needed.
        if (position_map == null || position_map.isEmpty()) {
            initMap();
        }
        // Normalization runs before any lookup. Input with more or less than one "vs" throws
        // StrategyException, even before the exact key is tried.
        String normalizedSituation = TableSituationConverter.normalizeSituation(situation);
        Logger.log(LogLevel.INFO, "PlayerPositionMap", "Looking for IP/OOP for '" + situation + "' or '" + normalizedSituation + "'");
        // Exact keys win over the normalized form, so "BBvsUTG+1" is answered by its own entry.
        // "BBvsUTG+2" has no entry, normalizes to "BBvsUTG" and gets "OOP".
        if (position_map.containsKey(situation)) {
            Logger.log(LogLevel.DEBUG, "PlayerPositionMap", "Found and will be using '" + position_map.get(situation));
            return position_map.get(situation);
        } else if (position_map.containsKey(normalizedSituation)) {
            Logger.log(LogLevel.DEBUG, "PlayerPositionMap", "Found and will be using '" + position_map.get(normalizedSituation));
            return position_map.get(normalizedSituation);
        } else {
            // The whole table is logged before the exception, so the error log lists every known
            // key, while the message quotes only the raw input.
            Logger.log(LogLevel.ERROR, "PlayerPositionMap", position_map.toString());
            throw new StrategyException("'" + situation + "' is not yet defined in position_map list");
        }
    }


    public static String getPostFlopVillainPosition(String situation) throws StrategyException {
        // Any hero answer other than "OOP" yields "OOP", and a StrategyException from the lookup
        // passes through unchanged.
        return getPostFlopHeroPosition(situation).equals("OOP") ? "IP" : "OOP";
    }
}
