/*
 * Rewrites table situation strings made of positions joined by "vs", where each position may carry
 * a "_"-separated number. Every method is static and uses only its arguments. Most split on "vs",
 * then keep, filter or rewrite the parts, and join them again with "vs".
 */
package jdp.strategy_helpers;

import java.util.List;

import jdp.general_elements.Action;
import jdp.strategy_managers.StrategyException;
import jdp.strategy_managers.StrategyManager;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class TableSituationConverter {

    /**
     * Returns the situation unchanged; previousStrategy is never read.
     */
    public static String getTableSituationToUse(String currentSituation, StrategyManager previousStrategy) throws StrategyException {
        return currentSituation;
    }

    public static String normalizeSituation(String currentSituation) throws StrategyException {
        String result = "";
        // split drops trailing empty strings, so "SBvs" yields one part and throws, while "vsSB"
        // yields two parts and becomes "vsSB". A string with two "vs" has three parts and throws.
        if (currentSituation.split("vs").length != 2) {
            throw new StrategyException(currentSituation + " situation can not be normalized ");
        }
        result += removeSpecialSymbols(currentSituation.split("vs")[0]);
        result += "vs";
        result += removeSpecialSymbols(currentSituation.split("vs")[1]);
        return result;
    }

    private static String removeSpecialSymbols(String playerSituation) {
        // Keeps the text before the first "+" or "-". "UTG+1" becomes "UTG-1" and then "UTG",
        // while "BB" stays "BB".
        return playerSituation.replace("+", "-").split("-")[0];
    }

    public static String removeOnePlayerPosition(String currentTableSituation, String playerToRemove) {
        String[] players = currentTableSituation.split("vs");
        // The first position is always kept, even when it equals playerToRemove. Later positions
        // are dropped on exact match, every occurrence: "BBvsSBvsBU" minus "SB" gives "BBvsBU".
        String result = players[0];
            for (int i = 1; i < players.length; i++) {
                if (!players[i].equals(playerToRemove)) {
                    result += "vs" + players[i];
                }
            }
        return result;
    }

    public static String calculateTableSituation(String currentTableSituation, List<Action> enemyActions) {
        String[] current_table_positions = currentTableSituation.split("vs");
        String[] new_table_positions = new String[current_table_positions.length];

        // The first position always survives. A later one survives when it starts with some enemy
        // action's player_position, so the prefix "UTG" also keeps "UTG+1_20". For
        // "BB_20vsSB_15vsBU_30" and one action from "BU" the result is "BB_20vsBU_30". With no
        // actions, only "BB_20" remains.
        new_table_positions[0]= current_table_positions[0];
        for (Action enemy_action: enemyActions){
            for (int i = 0; i < current_table_positions.length; i++  ){
                if (current_table_positions[i].startsWith(enemy_action.player_position)){
                    new_table_positions[i] = current_table_positions[i];
                }
            }
        }
        String result = new_table_positions[0];
        for (int x = 1; x < new_table_positions.length; x++ ){
            if (new_table_positions[x] != null && !new_table_positions[x].isEmpty() ) {
                result += "vs" + new_table_positions[x];
            }

        }
        return result;
    }



    public static String calculateWithCappedMaxLoss(String detailedTableSituation, String maxLossValue){
        Logger.log(LogLevel.DEBUG, "calculateWithCappedMaxLoss", detailedTableSituation);
        String[] table_positions_BB = detailedTableSituation.split("vs");
        Integer maxLoss = Integer.parseInt(maxLossValue);
        String result = "";

        for (String detailed_position: table_positions_BB){
            // Each part must have the form POS_N with an integer N. A part without "_" makes
            // values[1] throw, a non-number throws NumberFormatException, and segments after a
            // second "_" are dropped.
            String[] values = detailed_position.split("_");

            Logger.log(LogLevel.DEBUG, "calculateWithCappedMaxLoss", values[0] + "_" + values[1]);
                Integer bbValue = Integer.parseInt(values[1]);
                if (!result.isEmpty()){
                    result+= "vs";
                }
                // Compares as integers but copies the cap text as given: "BB_120vsSB_40" with
                // "100" gives "BB_100vsSB_40".
                if (bbValue > maxLoss ){
                    result+= values[0] + "_" + maxLossValue;
                } else {
                    result+= values[0] + "_" + values[1];
                }
        }
        return result;

    }

    public static String calculateTableSituationWithDetails(String detailedTableSituation, String currentTableSituation) {
        String[] table_positions_BB = detailedTableSituation.split("vs");
        String[] current_table_positions = currentTableSituation.replace("/","").split("vs");
        String result = "";

        // Output follows the order of the current situation, not the detailed one. Detailed
        // "BB_20vsSB_15vsBU_30" with "/BUvsSB" gives "/BU_30vsSB_15", and with no match the result
        // is just "/".
        for (String current_position: current_table_positions){
            for (String detailed_position: table_positions_BB){
                if (detailed_position.startsWith(current_position+ "_")){
                    if (! result.equals("")){
                        result+= "vs";
                    }
                    result+= detailed_position;
                }
            }

        }
        result = "/" + result;

        return result;
    }



}
