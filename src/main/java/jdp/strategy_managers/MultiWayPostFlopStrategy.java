/*
 * Plays post-flop spots against more than one opponent by reducing each request to a heads-up
 * solver situation. processLoading starts the solver on the DEFAULT situation.
 * processGetNextAction then picks one villain action from the enemy list, derives hero and villain
 * positions and a situation key, stores the key, and reloads the current tree. Once the tree is
 * loaded, nextHistoryStep replays requestHistory from root_node one callback at a time, dealing
 * turn and river cards and matching enemy and hero moves, and finally answers with one hero action
 * or the full list. The villain pick, current_node, previous_node and the positions are shared
 * fields that carry state between requests and callbacks.
 */
package jdp.strategy_managers;

import java.util.List;

import jdp.general_elements.Action;
import jdp.server.CommandResultCallable;
import jdp.strategy_helpers.PlayerPositionMap;
import jdp.utils.ActionCallable;
import jdp.utils.ActionListCallable;

public class MultiWayPostFlopStrategy extends PostFlopStrategy {
	
	/**
	 * Villain action chosen for the latest request. It survives into the next request, where
	 * getActionToPlayAgainst reads it to prefer the same seat, and the final branch of
	 * nextHistoryStep matches it against the tree.
	 */
	private Action enemy_action_to_play_against = null;
	
	public MultiWayPostFlopStrategy(StrategyManager previousStrategy) {
		super(previousStrategy);
	}

	@Override
	public boolean processLoading(CommandResultCallable callBack, CommandResultCallable errorCallBack) throws StrategyException{
		// Resets the situation to DEFAULT before the solver runs, so the first
		// processGetNextAction finds no earlier aggressor.
		this.errorCallBack = errorCallBack;
		CommandResultCallable loadedCallBack = initialSetup(callBack);	
		pio_instance.setLoadTreeOnStart(false);
		pio_instance.setMultiWayPlayingSituation("DEFAULT");
		runSolverInstance(loadedCallBack, errorCallBack);
		return true;
	}
	
	@Override
	public void processGetNextAction(final List<Action> enemyActions, final ActionCallable getNextActionCallBack, final CommandResultCallable errorCallBack, final Boolean returnFullList) throws StrategyException{
		this.errorCallBack = errorCallBack;
		String playing_situation = "";
		// Computed before the branches because the last branch needs its seat. While this call
		// runs, the field still holds the previous request's pick.
		enemy_action_to_play_against = getActionToPlayAgainst(enemyActions);	
		// Example: BET then CALL, or BET then RAISE, enables the bigger pot, while CHECK then BET
		// does not.
		if(checkForBiggerPot(enemyActions))
			pio_instance.enableBiggerPot();
		// Reset for each request; nextHistoryStep sets it again when it crosses a turn or river.
		last_round_bet_size = 0;
		
		// True while no non-default situation has been stored. Once one is stored, every later
		// request falls through to the seat-based branch.
		Boolean no_aggressor_before = (pio_instance.getMultiWayPlayingSituation() == null 
				|| pio_instance.getMultiWayPlayingSituation().contentEquals("DEFAULT") 
				|| pio_instance.getMultiWayPlayingSituation().isEmpty());
		
		// Order matters: an all-WAITING list also passes the third test. An empty list passes the
		// first test and gives hero OOP, and a list where everyone checked gives hero IP.
		if (isAllWaitingOrFold(enemyActions) && no_aggressor_before) {
			playing_situation = "DEFAULT";
			player_position = "OOP";
			opponent_position = "IP";
		} else if (isAllCheckedOrFold(enemyActions) && no_aggressor_before) {
			playing_situation = "DEFAULT";
			player_position = "IP";
			opponent_position = "OOP";		
		} else if (isWaitingOrCheckedOrFold(enemyActions) && no_aggressor_before) {
			playing_situation = "DEFAULT";
			player_position = "OOP";
			opponent_position = "IP";
		} else {
			// The key joins hero's table position, the literal vs and the chosen villain's seat,
			// and is mapped to post-flop roles.
			playing_situation = current_table_set.getPlayerPosition() + "vs" + enemy_action_to_play_against.player_position;
			player_position = PlayerPositionMap.getPostFlopHeroPosition(playing_situation);
			opponent_position = PlayerPositionMap.getPostFlopVillainPosition(playing_situation);
		}
		
		// Replay starts from root_node at step 1, and only after the tree has loaded.
		CommandResultCallable followHistory = new CommandResultCallable() {
			
			@Override
			public void call(String commandResult) throws Exception {
				nextHistoryStep(root_node, 1, getNextActionCallBack, errorCallBack,returnFullList);			
			}
		};
		
		// The situation is stored before the tree load is started.
		if(!playing_situation.isEmpty())
			pio_instance.setMultiWayPlayingSituation(playing_situation);
		pio_instance.getCommandEngine().loadCurrentTree(followHistory, errorCallBack);
	}
	
	/**
	 * Returns true when a second BET or RAISE, or a CALL, follows a first BET or RAISE in list
	 * order. FOLD, CHECK and WAITING are ignored, and lists of zero or one action give false.
	 */
	private Boolean checkForBiggerPot(List<Action> enemyActions) {
		Boolean result = false;
		Boolean raise_was = false;
		if(enemyActions.size() > 1) {
			for(int i = 0; i < enemyActions.size() ; i++) {
				Action temp_action  = enemyActions.get(i);
				if(temp_action.action_code.equals("RAISE") || temp_action.action_code.equals("BET")) {
					if(raise_was)
						result = true; 
					else
						raise_was = true;
				}		
				else if(raise_was && temp_action.action_code.equals("CALL"))
					result = true;
			}	
		}
		return result;
	}
	
	@Override
	protected void validateSituationAfterTurnOrRiver(String tableSituation) throws StrategyException {
		// Only while the situation is unset or DEFAULT, and the key splits into exactly two parts
		// on vs, are positions taken from that key and the key stored; a situation chosen earlier
		// is kept.
		if((pio_instance.getMultiWayPlayingSituation() == null || pio_instance.getMultiWayPlayingSituation().equals("DEFAULT")) && tableSituation.split("vs").length == 2){
			player_position = PlayerPositionMap.getPostFlopHeroPosition(tableSituation);
			opponent_position = PlayerPositionMap.getPostFlopVillainPosition(tableSituation);
			pio_instance.setMultiWayPlayingSituation(tableSituation);
		} 
	}
	
	/**
	 * Walks requestHistory with step as a 1-based index while moving current_node through the
	 * tree. Each branch fetches a node or an action list and recurses from its callback. Steps
	 * past the end of the history, or an empty history, reach the final branch that answers the
	 * request.
	 */
	private void nextHistoryStep(final Action node, final Integer step, 
			final ActionCallable getNextActionCallBack, final CommandResultCallable errorCallBack,
			final Boolean returnFullList){
		if(requestHistory.size() > 0  && step <= requestHistory.size()){
			// A turn or river entry deals the solved card from the current node and advances one
			// step.
			if(requestHistory.get(step - 1).getRequestType().equals("SET_TURN") || requestHistory.get(step - 1).getRequestType().equals("SET_RIVER")){
				ActionCallable getSplitNodeCallBack = new ActionCallable() {
					@Override
					public void call(Action result) {
						current_node = result;
						nextHistoryStep(current_node, step + 1, getNextActionCallBack, errorCallBack, returnFullList);				
					}
				};
				last_round_bet_size = node.getLastActionValue();
				String node_id = node.node_id;
				// Example: node id r:0 with 2 children on a turn step becomes r:0:c followed by a
				// colon and the solved turn card; with exactly 49 children the :c is not added.
				if(requestHistory.get(step - 1).getRequestType().equals("SET_TURN")){
					if (node.child_count != 49)
						node_id += ":c";
					node_id += ":" + pio_instance.getSolvedTurn();
				}
				
				if(requestHistory.get(step - 1).getRequestType().equals("SET_RIVER")){
					if (node.child_count != 48)
						node_id += ":c";
					node_id += ":" + pio_instance.getSolvedRiver();
				}
							
				getNode(node_id, getSplitNodeCallBack);
			} else if(!node.node_type.equals("SPLIT_NODE") || requestHistory.size() <= step || (!requestHistory.get(step).getRequestType().equals("SET_TURN") && !requestHistory.get(step).getRequestType().equals("SET_RIVER"))){
				ActionListCallable selectNextHistoryAction = new ActionListCallable() {
					@Override
					public void call(List<Action> available_actions) {
						try {													
							// When enemies are to act, the step stays the same, so the recursive
							// call handles hero's side of the same entry.
							if(isEnemyAction()){
								// With a single entry where the villain checked and hero called,
								// the step is skipped without moving the node.
								if (requestHistory.size() == 1 && getActionToPlayAgainst(requestHistory.get(step - 1).getEnemyActions()).action_code.equals("CHECK") && requestHistory.get(step - 1).getResponseAction().action_code.equals("CALL")){
									nextHistoryStep(node, step + 1, getNextActionCallBack, errorCallBack, returnFullList);				
								}
								else if (requestHistory.get(step - 1).getResponseAction().action_code.equals("CALL") && requestHistory.get(step - 1).getResponseAction().node_type.equals("SPLIT_NODE")
										&& (requestHistory.size() == step || requestHistory.get(step).getRequestType().equals("GET_ACTION"))){                                 
									// Hero called into a split node and no entry or a GET_ACTION
									// entry follows, so the secondary pick is matched instead of
									// the primary one.
									current_node = selectMostAccurate(getActionToPlayAgainst(requestHistory.get(step - 1).getEnemyActions(),false), available_actions);
									last_enemy_action = current_node;
									nextHistoryStep(current_node, step, getNextActionCallBack, errorCallBack, returnFullList);				

								} else {
									current_node = selectMostAccurate(getActionToPlayAgainst(requestHistory.get(step - 1).getEnemyActions()), available_actions);
									last_enemy_action = current_node;
									nextHistoryStep(current_node, step, getNextActionCallBack, errorCallBack, returnFullList);				
								}
							} else { 
								// Hero's recorded CALL is replaced by the villain's action when
								// the selected enemy action was an opponent decision other than
								// WAITING. The same replacement happens after a split-node
								// response followed by GET_ACTION or the end of the history;
								// otherwise hero's recorded response is matched.
								if(requestHistory.get(step - 1).getResponseAction().action_code.equals("CALL") && requestHistory.get(step - 1).getSelectedEnemyAction() != null && 
										requestHistory.get(step - 1).getSelectedEnemyAction().node_type.equals(opponent_position + "_DEC") && !requestHistory.get(step - 1).getSelectedEnemyAction().action_code.equals("WAITING")){
									current_node = selectMostAccurate(getActionToPlayAgainst(requestHistory.get(step - 1).getEnemyActions()), available_actions);
								}else if (requestHistory.get(step - 1).getResponseAction().node_type.equals("SPLIT_NODE") && (requestHistory.size() == step || requestHistory.get(step).getRequestType().equals("GET_ACTION"))){
									current_node = selectMostAccurate(getActionToPlayAgainst(requestHistory.get(step - 1).getEnemyActions()), available_actions);
								}else{
									current_node = selectMostAccurate(requestHistory.get(step - 1).getResponseAction(), available_actions);
								}
								nextHistoryStep(current_node, step + 1, getNextActionCallBack, errorCallBack,returnFullList);				
							}
						} catch (StrategyException e) {
							// The error message carries the strategy file and node id; if
							// reporting itself fails, the stack trace is printed.
							try {
								errorCallBack.call(e.getMessage() + " in " + pio_instance.getCurrentStrategyFile() + " file and node " + node.node_id);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				};
				
				getActionList(node, selectNextHistoryAction);		
			}
			else
			{
				// The next entry deals the card through its own turn or river branch, so this only
				// advances the step from current_node.
				nextHistoryStep(current_node, step + 1, getNextActionCallBack, errorCallBack,returnFullList);
			}
		} else {
			// Past the history, enemy turns are matched against this request's villain pick and
			// come back to this branch, while hero's turn answers the caller.
			ActionListCallable selectOneAction = new ActionListCallable() {
				@Override
				public void call(List<Action> available_actions) {
					if(isEnemyAction()){
						try {
							current_node = selectMostAccurate(enemy_action_to_play_against, available_actions);
							last_enemy_action = current_node;
							nextHistoryStep(current_node, step, getNextActionCallBack, errorCallBack,returnFullList);
						} catch (StrategyException e) {
							try {
								errorCallBack.call(e.getMessage() + " in " + pio_instance.getCurrentStrategyFile() + " file and node " + node.node_id);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}								
					}else{
						// Saved before current_node is replaced, so the must_be_called check reads
						// the node hero is answering.
						previous_node = current_node;
						try {
							if(returnFullList)
								getNextActionCallBack.call(available_actions);
							else{
								current_node = selectRandom(available_actions);
								// A random FOLD is swapped for a call when the previous node must
								// be called.
								if (current_node.action_code.equals("FOLD") && previous_node.must_be_called)
									current_node = selectCallAction(available_actions);
								getNextActionCallBack.call(current_node);	
							}
						} catch (StrategyException e) {
							try {
								errorCallBack.call(e.getMessage());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			};	
			
			getActionList(node, selectOneAction);
		}
	}
	
	private Action getActionToPlayAgainst(List<Action> enemyActions) throws StrategyException{
		return getActionToPlayAgainst(enemyActions,true);
	}
	
	/**
	 * Scans the actions that did not fold, in order, keeping the strongest as primary and the one
	 * it displaced as secondary. Example: CHECK, BET, FOLD, CALL gives BET as primary and CHECK as
	 * secondary. A later BET does not replace a RAISE. Throws for an unknown code, or when the
	 * list is empty or every action folded.
	 */
	private Action getActionToPlayAgainst(List<Action> enemyActions, Boolean primaryVillain) throws StrategyException{
		Action last_action = null;
		Action secondary_action = null;
		for(Action action: enemyActions) {
			if(action.action_code.equals("FOLD"))
				continue;	
			else if(last_action == null)
				last_action = action;
			else
				switch(action.action_code) 
				{
					case "BET":
						if(!last_action.action_code.equals("RAISE")){
							secondary_action = last_action;
							last_action = action;
						}
						break;
					case "RAISE":
						secondary_action = last_action;
						last_action = action;
						break;
					case "CALL":
						// A CALL replaces only passive picks and then becomes both picks.
						if(last_action.action_code.equals("WAITING") || last_action.action_code.equals("CHECK")){
							last_action = action;
							secondary_action = action;	
						}
						break;
					case "CHECK":
						if(last_action.action_code.equals("WAITING") || last_action.action_code.equals("CHECK")){
							secondary_action = last_action;
							last_action = action;
						}
						break;
					case "WAITING":
						break;
					default:
						throw new StrategyException("Unknown action code: " + action.action_code);
				}	
		}
		
		if (last_action == null)
			throw new StrategyException("Could not find enemy action to play against.");
		
		// When the pick is a WAITING action, the WAITING action from the same seat as the
		// previously chosen villain is preferred; the last match wins. The field still holds the
		// previous request's villain here, because processGetNextAction assigns it only after this returns.
		if (last_action.action_code.equals("WAITING") && enemy_action_to_play_against != null){
			for(Action action: enemyActions){
				if(action.action_code.equals("WAITING") && action.player_position.equals(enemy_action_to_play_against.player_position))
					last_action = action;			
			}
		}
		// The secondary pick can be null, for example when only one action did not fold.
		if(primaryVillain)
			return last_action;
		return secondary_action;
	}
	
	private Action getLastAction(List<Action> enemyActions) {
		Action last_raise = null;
		for(Action action: enemyActions) {
			if(action.action_code.equals("BET") || action.action_code.equals("RAISE"))
				last_raise = action;
		}
		
		return last_raise;
	}
	
	/**
	 * True for an empty list; any code other than WAITING or FOLD gives false.
	 */
	private Boolean isAllWaitingOrFold(List<Action> enemyActions){
		for(Action action: enemyActions) {
			if(!action.action_code.equals("WAITING"))
				if(!action.action_code.equals("FOLD"))
					return false;
		}
		
		return true;
	}
	
	/**
	 * True for an empty list; any code other than CHECK or FOLD gives false.
	 */
	private Boolean isAllCheckedOrFold(List<Action> enemyActions){
		for(Action action: enemyActions) {
			if(!action.action_code.equals("CHECK"))
				if(!action.action_code.equals("FOLD"))
					return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts any mix of WAITING, CHECK and FOLD, including an empty list.
	 */
	private Boolean isWaitingOrCheckedOrFold(List<Action> enemyActions){
		for(Action action: enemyActions) {
			if(!action.action_code.equals("WAITING"))
				if(!action.action_code.equals("CHECK"))
					if(!action.action_code.equals("FOLD"))
						return false;
	}
		
		return true;
	}
}
