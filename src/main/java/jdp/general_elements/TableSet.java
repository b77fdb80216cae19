/*
 * Holds one table's raw state as strings: hand and board cards, the "vs"-separated situation,
 * max-loss counts and their detail parsed from a "count$detail" string, and a game type. Situation
 * queries split the initial situation, so setSituation must come first. The game type and a
 * friendly-player count pick which property key in Main.prop gives the pre-flop data path.
 */
package jdp.general_elements;

import jdp.server.Main;
import jdp.strategy_managers.StrategyException;

public class TableSet{
    
	public String hand_1;
	public String hand_2;
    public String table_1;
    public String table_2;
    public String table_3;
    public String table_4;
    public String table_5;
	private String situation_initial;
    private String situation_initial_detailed = null;
	public String situation_current;
    public String situation_current_detailed;
	private String max_loss_initial = null;
	private String max_loss_current = null;
	private String gameType = "DEFAULT";
    
	public void setSituation(String value) {
		situation_initial = value;
	}
	
	public String getSituation() {
		return situation_initial;
	}

	/**
	 * For example, "20_15$BTNvsBB" sets current "15" and detail "BTNvsBB", and when initial also
	 * sets initial "20". Without "_" both counts take the one value, and without "$" the detail
	 * keeps its earlier value. "\\$" escapes the regex end-of-input marker.
	 */
	public void setBigBlindCount(String bigBlindCount, boolean initial) {
		if(bigBlindCount != null){
			String[] bb_count_items = bigBlindCount.split("\\$");
			String[] max_losses = bb_count_items[0].split("_");
			if(max_losses.length > 1){
				max_loss_current = max_losses[1];
			} else {
				max_loss_current = max_losses[0];
			}
	   		if(bb_count_items.length > 1){
	   			situation_current_detailed = bb_count_items[1];
	   		}
			if(initial) {
				max_loss_initial = max_losses[0];
				situation_initial_detailed = situation_current_detailed;
			}
		}
	}
	
	public String getBigBlindCount(){
		return max_loss_current;
	}

	public int getMaxLoss(){
		if(max_loss_current != null){
			// Null yields 0; non-numeric text makes parseInt throw NumberFormatException.
			return Integer.parseInt(max_loss_current);
		}
		return 0;
	}
	
	public String getBigBlindCountInitial(){
		return max_loss_initial;
	}
	
	public String getDetailedBigBlindCount() {
		return situation_initial_detailed;
	}
	
	public String getDetailedCurrentSituation() {
		return situation_current_detailed;
	}
	
	public Boolean isOPSituation(){
	    // Needs exactly two parts with the second equal to "OP": "BTNvsOP" is true, "BTNvsOPvsBB"
	    // is false.
	    if(situation_initial.split("vs").length == 2 && situation_initial.split("vs")[1].equals("OP")){
	        return true;
	    }
	    return false;
	}
	
	public String getPlayerPosition(){
		return situation_initial.split("vs")[0];
	}

	/*
	 * Return the text following the given player position in the initial situation, or empty.
	 */
	public String getPlayerModifier(String playerPosition){
		
		String[] position_list = situation_initial.split("vs");
		
		for (int i = 0; i < position_list.length; i++) {
			// The first part starting with the position wins, and every occurrence of the position
			// is removed from it: "BTN_25" with "BTN" gives "_25".
			if(position_list[i].startsWith(playerPosition)){
				return position_list[i].replace(playerPosition, "");
			}
		}
		return "";
	}
	
	public void setGameType(String type){
		gameType = type;
	}
	
	public String getGameType(){
		return gameType;
	}

	/*
	 * Get pre-flop data path.
	 */
	public String getPreFlopDataPath(int friendlyPlayers) throws StrategyException {
		
		// DEFAULT with one friendly player reads "path_to_pre_flop_data_team"; a type T with two
		// or more reads "T_path_to_pre_flop_data_team1". A missing key raises StrategyException.
		String configPropertyName = gameType.equals("DEFAULT") ? "path_to_pre_flop_data" : gameType+"_path_to_pre_flop_data";
		configPropertyName += getTeamPlayPath(friendlyPlayers);
		String result = Main.prop.getProperty(configPropertyName);
		
		if(result == null){
			throw new StrategyException("config.properties issue! "+configPropertyName+" - could not be found.");
		}
		return result;
	}
	
	/*
	 * Get pre-flop data path without straddle.
	 */
	public String getPreFlopDataPathNoStraddle(int friendlyPlayers) throws StrategyException {
		
		String configPropertyName = gameType.equals("DEFAULT") ? "path_to_pre_flop_data_no_straddle" : gameType+"_path_to_pre_flop_data_no_straddle";
		configPropertyName += getTeamPlayPath(friendlyPlayers);
		String result = Main.prop.getProperty(configPropertyName);
		
		if(result == null){
			throw new StrategyException("config.properties issue! "+configPropertyName+" - could not be found.");
		}
		return result;
	}
	
	private String getTeamPlayPath(int friendlyPlayers) {
		
		// Two or more friendly players give "_team1", exactly one gives "_team", and zero or
		// negative counts give no suffix.
		if(friendlyPlayers >= 2) {
			return "_team1";
		} else if(friendlyPlayers == 1){
			return "_team";
		}
		return "";
	}
}
