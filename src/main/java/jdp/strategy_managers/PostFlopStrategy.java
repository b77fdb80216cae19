/*
 * Runs a heads-up post-flop strategy by querying a solver handle through nested asynchronous
 * callbacks instead of return values. Loading creates the handle, reads the hero and villain
 * positions from the table situation, picks a strategy file by trying an exact match, then map V2,
 * then map V1, and starts the solver. Each decision fetches the current node, the hand's strategy
 * and the node's children, and builds Action objects with probabilities, optionally with EVs. It
 * then either matches the enemy's reported action or picks a hero action. setTurn and setRiver
 * move current_node into the dealt card's subtree and reset per-round state, and any failure goes
 * to the shared errorCallBack field.
 */
package jdp.strategy_managers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jdp.general_elements.Action;
import jdp.hand_solver.HandSolver;
import jdp.server.CommandResultCallable;
import jdp.server.Main;
import jdp.server.PioSolverHandle;
import jdp.server.SolverHandle;
import jdp.strategy_helpers.PlayerPositionMap;
import jdp.team_play.PostFlopTeamPlayService;
import jdp.utils.ActionCallable;
import jdp.utils.ActionListCallable;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

    /**
     * Base for 1vs1 post-flop strategies, driven by a solver instance.
     *
     */
public class PostFlopStrategy extends StrategyManager {

    /**
     * Null until initialSetup creates it; getActionList, getNode and reset check for null, while
     * the other methods expect it to be set.
     */
    SolverHandle pio_instance = null;
    /**
     * Shared by every nested callback below; processLoading and processGetNextAction replace it,
     * so failures go to whichever caller set it last.
     */
    protected CommandResultCallable errorCallBack;
    /**
     * Position prefix such as OOP; a node type equal to this value plus _DEC marks a hero decision
     * in processChildListResponse.
     */
    protected String player_position;
    protected String opponent_position;
    /**
     * Bet value carried from the previous street: set from the node's last action value when
     * setTurn or setRiver lands, passed into each child Action and added to every EV.
     */
    protected Integer last_round_bet_size = 0;
    /**
     * Pre-flop node id handed to the solver by runSolverInstance; it stays null unless the
     * previous strategy was a LocalPreflopStrategy.
     */
    private String tempPreFlopNodeId;

    /**
     * Order matters: initialSetup must create the solver handle and reset current_node before
     * runSolverInstance uses them. Completion is reported through loadedCallBack, which ignores
     * the solver's output and passes getAdditionalInformation to callBack, so the true return only
     * means the start was requested.
     */
    @Override
    public boolean processLoading(CommandResultCallable callBack, CommandResultCallable errorCallBack) throws StrategyException {
        this.errorCallBack = errorCallBack;
        CommandResultCallable loadedCallBack = initialSetup(callBack);

        player_position = PlayerPositionMap.getPostFlopHeroPosition(current_table_set.getSituation());
        opponent_position = PlayerPositionMap.getPostFlopVillainPosition(current_table_set.getSituation());

        runSolverInstance(loadedCallBack, errorCallBack);

        // Clears the hero action so the first EV on this street adds no earlier hero bet.
        last_hero_action_this_round = null;
        return true;
    }

    /**
     * Chains three solver queries (node, strategy, children), each started from the previous one's
     * callback, and always returns null. The list reaches selectOneActionCallBack only, and
     * nothing is delivered when pio_instance is null.
     */
    @Override
    public List<Action> getActionList(Action current_node, ActionListCallable selectOneActionCallBack) {

        if (pio_instance != null) {
            pio_instance.getCommandEngine().getNode(current_node.node_id, new CommandResultCallable() {
                @Override
                public void call(String result) {
                    // The node reply is read by line: the first line is the id, the second the
                    // type, and the fifth line's first token the child count.
                    String[] temp = result.split(System.getProperty("line.separator"));
                    final String nodeId = temp[0];
                    String nodeType = temp[1];
                    Integer childNumber = Integer.valueOf((temp[4].split(" ")[0]));
                    // A child count of 49 or 48 makes the error callback report which card is
                    // needed, and no action list is built.
                    if (childNumber == 49) {
                        try {
                            errorCallBack.call("TURN_NEEDED Turn card required!");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (childNumber == 48) {
                        try {
                            errorCallBack.call("RIVER_NEEDED  River card required!");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // The strategy is fetched before the children, so both replies are at hand
                        // when the child list is built.
                        pio_instance.getCommandEngine().getStrategy(nodeId, new CommandResultCallable() {
                            @Override
                            public void call(String actionList) {
                                pio_instance.getCommandEngine().getChildren(nodeId, new CommandResultCallable() {
                                    @Override
                                    public void call(String result) {
                                        List<Action> temp_list;
                                        try {
                                            temp_list = processChildListResponse(result, current_node, actionList);

                                            // With CALC_EV set, EVs are fetched for each action
                                            // before delivery; getEnvDetails empties temp_list and
                                            // hands a new list holding the same actions to the
                                            // callback.
                                            if (pio_instance.CALC_EV) {
                                                getEnvDetails(selectOneActionCallBack, temp_list, new ArrayList<Action>());
                                            } else {
                                                selectOneActionCallBack.call(temp_list);
                                            }
                                        } catch (StrategyException ex) {
                                            try {
                                                errorCallBack.call(getAdditionalInformation() + "   " + ex.getMessage());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, errorCallBack);
                            }
                        }, errorCallBack);
                    }
                }
            }, errorCallBack);
        }
        // results are delivered through the callback
        return null;
    }

    /**
     * Only one enemy action is accepted. The action list for current_node is fetched, and the
     * inner callback decides. On an enemy turn, the reported action is matched to a solver child
     * and play continues from that node through the single-action overload. On a hero turn, either
     * the whole list is returned or one action is picked by selectRandom.
     */
    @Override
    public void processGetNextAction(final List<Action> enemyActions, final ActionCallable getNextActionCallBack, final CommandResultCallable errorCallBack, final Boolean returnFullList) throws StrategyException {
        this.errorCallBack = errorCallBack;
        if (enemyActions.size() > 1) {
            throw new StrategyException("Too many enemy actions for 1vs1 post-flop strategy");
        }
        ActionListCallable selectOneAction = new ActionListCallable() {
            @Override
            public void call(final List<Action> available_actions) {
                if (isEnemyAction()) {
                    try {
                        // The matched node becomes both current_node and last_enemy_action, so
                        // getButtonNumber can compare a later hero bet with it.
                        current_node = selectMostAccurate(enemyActions.get(0), available_actions);
                        last_enemy_action = current_node;

                        processGetNextAction(current_node, getNextActionCallBack, errorCallBack, returnFullList);
                    } catch (StrategyException | PreflopFileException ex) {
                        try {
                            errorCallBack.call(ex.getMessage() + " in " + pio_instance.getCurrentStrategyFile() + " file and node " + current_node.node_id);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Saved before the pick so the fold check below reads must_be_called from the
                    // node the hero is answering.
                    previous_node = current_node;
                    try {
                        if (returnFullList) {
                            getNextActionCallBack.call(available_actions);
                        } else {
                            current_node = selectRandom(available_actions);

                            // a fold was selected although the previous action must be called
                            if (current_node.action_code.equals("FOLD") && previous_node.must_be_called) {
                                if (!pio_instance.getSolvedRiver().isEmpty()) {
                                    current_node.use_external_decision = true;
                                } else {
                                    current_node = selectCallAction(available_actions);
                                }
                            }

                            // on the river, equal probabilities leave the decision to an external source
                            if (allNodesHaveSameProbability(available_actions) && !pio_instance.getSolvedRiver().isEmpty()) {
                                current_node.use_external_decision = true;
                            }

                            getNextActionCallBack.call(current_node);
                        }
                    } catch (final StrategyException ex) {
                        try {
                            errorCallBack.call(ex.getMessage());
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Starts the chain; everything above runs later inside the callbacks.
        getActionList(current_node, selectOneAction);
    }

    /**
     * Closes the solver instance
     */
    @Override
    public void reset() {
        if (pio_instance != null) {
            pio_instance.close();
        }
    }

    /**
     * Builds the status text used in logs and errors. It starts with the strategy file path with
     * the data prefix cut off, backslashes turned to slashes and strategy_data/ put in front, or
     * with the solved table when no file is loaded. Situation, hand, current node and its
     * probability follow.
     */
    @Override
    public String getAdditionalInformation() {
        String temp_file_path = pio_instance.getCurrentStrategyFile();
        if (temp_file_path == null) {
            temp_file_path = "No file loaded yet. TABLE: " + pio_instance.getSolvedTable();
        } else {
            temp_file_path = "strategy_data/" + temp_file_path.replace(pio_instance.CURRENT_PATH_TO_DATA, "").replace("\\", "/");
        }
        temp_file_path += "  SITUATION: " + current_table_set.getSituation();
        return temp_file_path + "  HAND:" + pio_instance.getSolvedHand() + " CURRENT_NODE: " + current_node.node_id + "  " + (current_node.getProbability()) + "%";
    }

    /**
     * Maps the enemy's reported action onto one child. CALL or CHECK takes the last CALL child;
     * BET or RAISE takes the BET child with the nearest value, and an earlier one wins a tie. The
     * smallest BET is tracked alongside. A match outside the allowed gap is only logged, while no
     * match at all throws.
     */
    @Override
    public Action selectMostAccurate(Action enemy_action_from_api, List<Action> available_actions) throws StrategyException {
        Action result = null;
        Action smallest_raise = null;
        // Recomputed each time result changes, so only the final pick's gap counts.
        Boolean validMaxDiff = true;
        Logger.log(LogLevel.INFO, "MOST_ACCURATE_ORIGINAL", enemy_action_from_api.action_code + " " + enemy_action_from_api.action_value);
        if (available_actions != null) {
            for (final Action item : available_actions) {
                Logger.log(LogLevel.INFO, "MOST_ACCURATE_ITEM", item.action_code + " " + item.action_value);
                if (item.action_code.equals("BET")) {
                    if (smallest_raise == null) {
                        smallest_raise = item;
                    } else if (item.action_value < smallest_raise.action_value) {
                        smallest_raise = item;
                    }
                }
                if ((enemy_action_from_api.action_code.equals("CALL") || enemy_action_from_api.action_code.equals("CHECK")) && (item.action_code.equals("CALL"))) {
                    result = item;
                    continue;
                } else if ((enemy_action_from_api.action_code.equals("RAISE") || enemy_action_from_api.action_code.equals("BET")) && (item.action_code.equals("BET"))) {
                    if (result == null) {
                        result = item;
                        if (validateMaxDifference(enemy_action_from_api, item)) {
                            validMaxDiff = true;
                        } else {
                            validMaxDiff = false;
                        }
                        continue;
                    }
                    if (Math.abs(enemy_action_from_api.action_value - item.action_value) < Math.abs(enemy_action_from_api.action_value - result.action_value)) {
                        result = item;
                        if (validateMaxDifference(enemy_action_from_api, item)) {
                            validMaxDiff = true;
                        } else {
                            validMaxDiff = false;
                        }
                    }
                }
            }
        }
        if (result == null) {
            throw new StrategyException("Failed to select most accurate position matching: " + enemy_action_from_api.action_code + " " + enemy_action_from_api.action_value);
        }
        if (validMaxDiff == false) {
            Logger.log(LogLevel.INFO, "MOST_ACCURATE_FAILURE", "While selecting most accurate position matching " + "Max Difference was exceeded (node=" + result.node_id + ", " + getAdditionalInformation() + ")");
        }
        // Example: a pot of 100 gives a limit of 15, so an enemy bet of 12 matched to the smallest
        // solver bet is marked must_be_called; this is skipped when the full data path is in use.
        if (result == smallest_raise && smallest_raise.getPotSize() * 0.15 >= enemy_action_from_api.action_value && !pio_instance.isUsingFullDataPath()) {
            //If the enemy action value is at most 15% of the pot size and we matched for the small raise
            result.must_be_called = true;
        }
        Logger.log(LogLevel.INFO, "MOST_ACCURATE_RESULT", result.action_code + " " + result.action_value);
        return result;
    }

    /**
     * Chooses a button code: 7 for all-in, 5 for a bet above the enemy's last bet, otherwise a
     * code from the bet-to-pot ratio.
     */
    @Override
    public String getButtonNumber(Action selected_action) {
        Logger.log(LogLevel.INFO, "INFO", "Selected action: " + selected_action.node_id + " POT size: " + selected_action.getPotSize());
        if (selected_action.is_all_in) {
            return "7";
        } else if (last_enemy_action != null && last_enemy_action.action_code.equals("BET") && last_enemy_action.action_value < selected_action.action_value) {
            // raising over the enemy bet
            return "5";
        } else {
            // pick the button by the bet-to-pot ratio
            Double bet_ratio = (selected_action.getActionValue() * 10 / selected_action.getPotSize()) * 100;
            Logger.log(LogLevel.INFO, "INFO", "CALCULATED BET RATIO: " + bet_ratio + " (pot: " + selected_action.getPotSize() + ", bet: " + selected_action.action_value + ")");

            // The ratio is the bet times 1000 over the pot. A bet of 3 into 100 gives 30 and
            // button 4, 6 gives 60 and button 5, 10 gives 100 and button 6, and 20 gives 200 and
            // button 7.
            if (bet_ratio < 38) {
                return "4";
            } else if (bet_ratio < 80) {
                return "5";
            } else if (bet_ratio < 155) {
                return "6";
            } else {
                return "7";
            }
        }
    }

    /**
     * Accepts the match when the enemy value lies within the allowed fraction above or below the
     * selected value, or at or above a selected all-in. With the default 33, a selected 30 accepts
     * enemy values from 20.1 to 39.9, and a selected all-in of 30 accepts anything from 30 up.
     */
    protected Boolean validateMaxDifference(final Action originalEnemyAction, final Action selectedAction) {
        // Read from the shared properties on each call, default 33, and turned into a fraction.
        Double acceptable_raise_diff = Double.valueOf(Main.prop.getProperty("acceptable_raise_diff", "33")) / 100;

        if (selectedAction.action_value <= originalEnemyAction.action_value && originalEnemyAction.action_value <= (selectedAction.action_value * (1 + acceptable_raise_diff))) {
            return true;
        } else if ((selectedAction.action_value * (1 - acceptable_raise_diff)) <= originalEnemyAction.action_value && originalEnemyAction.action_value <= selectedAction.action_value) {
            return true;
        } else if (selectedAction.action_value <= originalEnemyAction.action_value && selectedAction.is_all_in) {
            return true;
        }

        return false;
    }

    /**
     * Creates a fresh solver handle and points current_node at the root as an OOP decision. After
     * a LocalPreflopStrategy, its node id is kept, and unless its last action was CALL, one :c is
     * appended for each extra vs-separated part of the situation; three parts add :c twice. The
     * returned callback ignores the solver line and passes the status text on.
     */
    protected CommandResultCallable initialSetup(final CommandResultCallable callBack) {
        pio_instance = new PioSolverHandle(Main.prop, current_table_set);
        current_node.node_id = "r:0";
        current_node.node_type = "OOP_DEC";
        if (previousStrategyManager instanceof LocalPreflopStrategy) {
            tempPreFlopNodeId = previousStrategyManager.current_node.node_id;
            if (!previousStrategyManager.current_node.action_code.equals("CALL")) {
                for (int i = 1; i < current_table_set.getSituation().split("vs").length; i++) {
                    tempPreFlopNodeId += ":c";
                }
            }
        }

        return new CommandResultCallable() {
            @Override
            public void call(String line) {
                try {
                    callBack.call(getAdditionalInformation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public PostFlopStrategy(final StrategyManager previousStrategy) {
        // The pre-flop strategy is kept so initialSetup and runSolverInstance can read its node
        // and situation.
        super(new PostFlopTeamPlayService());
        this.previousStrategyManager = previousStrategy;
    }

    /**
     * Starts the solver on the first usable source, in this order: an exact file in the full data
     * path with no map, then a map V2 file in the full data path, else map V1 on the other data
     * path with no file check. change_table_values runs only on the chosen HandSolver, after its
     * file check.
     */
    protected void runSolverInstance(final CommandResultCallable callBack, final CommandResultCallable errorCallBack) throws StrategyException {
        String flop_text = current_table_set.table_1 + " " + current_table_set.table_2 + " " + current_table_set.table_3;
        String hand_text = current_table_set.hand_1 + " " + current_table_set.hand_2;
        pio_instance.session_id = this.session_id;
        // tempPreFlopNodeId may be null here when the previous strategy was not a
        // LocalPreflopStrategy.
        if (previousStrategyManager != null) {
            pio_instance.setPreFlopInfo(previousStrategyManager.current_table_set.getSituation(), tempPreFlopNodeId);
        }

        //FIRST TRY FULL DATA PATH
        HandSolver tempHandSolverFull = new HandSolver(flop_text, null);
        tempHandSolverFull.setHand(hand_text);
        tempHandSolverFull.setPlayerPosition(current_table_set.getSituation());
        File f = new File(pio_instance.getStrategyFilePath(false, tempHandSolverFull, true,
                false, false));
        if (f.exists()) {
            Logger.log(LogLevel.INFO, "MAP_INFO", "There is totally same file in FULL data path. Will be using it. Path checked: " + f.getAbsolutePath());
            tempHandSolverFull.change_table_values();
            pio_instance.setHandSolver(tempHandSolverFull, true, false, false);
            pio_instance.updateHandIndex();
            pio_instance.start(callBack, errorCallBack);
            // Returning here keeps the later map lookups from replacing the chosen solver.
            return;
        } else {
            Logger.log(LogLevel.INFO, "MAP_INFO", "Could not find totally same file in FULL data path: " + f.getAbsolutePath());
        }

        // THEN TRY MAP V2
        HandSolver tempHandSolverV2 = new HandSolver(flop_text, Main.strategyMap_v2);
        tempHandSolverV2.setHand(hand_text);
        tempHandSolverV2.setPlayerPosition(current_table_set.getSituation());
        f = new File(pio_instance.getStrategyFilePath(false, tempHandSolverV2, true,
                false, false));
        if (f.exists()) {
            Logger.log(LogLevel.INFO, "MAP_INFO", "Will be using map V2 as file based on this map was found in FULL data path. Path checked: " + f.getAbsolutePath());
            tempHandSolverV2.change_table_values();
            pio_instance.setHandSolver(tempHandSolverV2, true, false, false);
            pio_instance.updateHandIndex();
            pio_instance.start(callBack, errorCallBack);
            return;
        } else {
            Logger.log(LogLevel.INFO, "MAP_INFO", "Could not find solved file based on MAP V2 in FULL data path: " + f.getAbsolutePath());
        }

        // LAST RESORT TRY MAP V1
        HandSolver tempHandSolverV1 = new HandSolver(flop_text, Main.strategyMap_jesolver);
        tempHandSolverV1.setHand(hand_text);
        tempHandSolverV1.setPlayerPosition(current_table_set.getSituation());
        tempHandSolverV1.change_table_values();
        Logger.log(LogLevel.INFO, "MAP_INFO", "Will be using map V1 and JE_SOLVER data path");
        pio_instance.setHandSolver(tempHandSolverV1, false, false, false);
        pio_instance.updateHandIndex();
        pio_instance.start(callBack, errorCallBack);
    }

    /**
     * Moves to the subtree for the dealt turn card. It rejects a finished hand and a changed
     * situation, hands the card to the solver, then loads the new node and resets per-round state.
     */
    public void setTurn(final String turn, final String tableSituation, final CommandResultCallable loadedCallBack) throws StrategyException {
        if (current_node.node_type.equals("END_NODE")) {
            throw new StrategyException("End of strategy was already reached at node " + current_node.node_id);
        }

        validateSituationAfterTurnOrRiver(tableSituation);

        pio_instance.setTurn(turn);

        ActionCallable getCurrentActionCallBack = new ActionCallable() {

            @Override
            public void call(final Action result) {
                // Sets the new street's state: the node, the carried bet, a cleared hero action
                // and a history entry.
                current_node = result;
                last_round_bet_size = current_node.getLastActionValue();
                last_hero_action_this_round = null;
                requestHistory.add(new RequestHistoryItem(null, result, last_enemy_action, "SET_TURN"));
                try {
                    loadedCallBack.call("SOLVED TURN: " + pio_instance.getSolvedTurn());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };
        String node_id = current_node.node_id;
        // At a node with 49 children the card is appended directly; from any other node :c comes
        // first, so id X becomes X:c: followed by the turn card.
        if (current_node.child_count != 49) {
            node_id += ":c";
        }
        node_id += ":" + pio_instance.getSolvedTurn();
        getNode(node_id, getCurrentActionCallBack);
    }

    /**
     * Works like setTurn for the river, with 48 children marking the node that takes the card
     * directly; the solver handle also receives the current node.
     */
    public void setRiver(final String river, final String tableSituation, final CommandResultCallable loadedCallBack) throws StrategyException {
        if (current_node.node_type.equals("END_NODE")) {
            throw new StrategyException("End of strategy was already reached at node " + current_node.node_id);
        }

        validateSituationAfterTurnOrRiver(tableSituation);

        pio_instance.setRiver(river, current_node);

        ActionCallable getCurrentActionCallBack = new ActionCallable() {

            @Override
            public void call(final Action result) {
                current_node = result;
                last_round_bet_size = current_node.getLastActionValue();
                requestHistory.add(new RequestHistoryItem(null, result, last_enemy_action, "SET_RIVER"));
                last_hero_action_this_round = null;
                try {
                    loadedCallBack.call("SOLVED RIVER: " + pio_instance.getSolvedRiver());
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };
        String node_id = current_node.node_id;
        if (current_node.child_count != 48) {
            node_id += ":c";
        }
        node_id += ":" + pio_instance.getSolvedRiver();
        getNode(node_id, getCurrentActionCallBack);
    }

    /**
     * Exact string comparison, so the situation may not change between the flop and later streets.
     */
    protected void validateSituationAfterTurnOrRiver(final String tableSituation) throws StrategyException {
        if (!tableSituation.equals(current_table_set.getSituation())) {
            throw new StrategyException("In post-flop 1vs1 initial table situation " + current_table_set.getSituation() + " does not match situation after turn/river " + tableSituation);
        }
    }

    /**
     * Loads one node and passes the callback a bare Action with only id, type and child count; no
     * probability or pot data is set. Nothing happens when pio_instance is null.
     */
    protected void getNode(final String node_id, final ActionCallable getCurrentActionCallBack) {
        if (pio_instance != null) {
            pio_instance.getCommandEngine().getNode(node_id, new CommandResultCallable() {
                @Override
                public void call(String result) {
                    String[] temp = result.split(System.getProperty("line.separator"));
                    Action loaded_action = new Action();
                    loaded_action.node_id = temp[0];
                    loaded_action.node_type = temp[1];
                    loaded_action.child_count = Integer.valueOf((temp[4].split(" ")[0]));
                    try {
                        // Failures are reported to the errorCallBack field, set on loading and by
                        // processGetNextAction.
                        getCurrentActionCallBack.call(loaded_action);
                    } catch (StrategyException ex) {
                        try {
                            errorCallBack.call(ex.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, errorCallBack);
        }
    }

    // Builds the child actions of a node, each with the hero hand's strategy probability
    private List<Action> processChildListResponse(String result, Action selected_action, String actionList) throws StrategyException {
        // action_list is replaced, not appended to, on each call.
        action_list = new ArrayList<>();
        // The strategy reply has one line per child action, and each line holds one value per
        // hand; the hero's value is the token at the hand index.
        List<String> actions = Arrays.asList(actionList.split("\n"));
        List<Double> action_strategy_list = new ArrayList<>();
        Double total_probability = 0.0;
        for (int i = 0; i < actions.size(); i++) {
            String temp = Arrays.asList(actions.get(i).split(" ")).get(pio_instance.getHandIndex());
            // Truncated to whole percent (rounded to six decimals first), so 0.456 becomes 45.0 and 0.29 29.0.
            Double temp_double = Math.floor(Math.round(Double.valueOf(temp) * 1e6) / 1e4);
            action_strategy_list.add(i, temp_double);
            total_probability += temp_double;
        }

        // Empty pieces from splitting on the child N: headers are skipped, so z counts only real
        // children.
        String[] child_list = result.split("child\\s\\d*:");
        String[] child_lines;
        int z = 0;
        Action temp_action = null;
        // Sets is_enemy_decision from the parent node type, and a hero decision whose
        // probabilities are all zero throws. Any other type counts as an enemy decision unless the
        // hero is OOP.
        if (selected_action.node_type.equals(player_position + "_DEC")) {// hero is making the decision
            is_enemy_decision = false;
            if (total_probability == 0) {
                throw new StrategyException("Hand not solved and could not select hero action for " + selected_action.node_id);
            }
        } else if (selected_action.node_type.equals(opponent_position + "_DEC")) {
            is_enemy_decision = true;
        } else {
            is_enemy_decision = !player_position.equals("OOP");
        }

        for (String child : child_list) {
            if (!child.isEmpty()) {
                z++;
                child_lines = child.split(System.getProperty("line.separator"));
                String nodeID = child_lines[1];
                // The last argument tells the Action whether the river is solved.
                temp_action = new Action(nodeID, last_round_bet_size, pio_instance.getEffectiveStacks(), selected_action, !(pio_instance.getSolvedRiver().isEmpty()));
                temp_action.node_type = child_lines[2];
                temp_action.child_count = Integer.valueOf(child_lines[5].replace(" children", ""));

                temp_action.setPotSizeLine(child_lines[4]);

                temp_action.setParentAction(selected_action);

                if (temp_action.node_type.equals("END_NODE")) {
                    temp_action.is_game_end = true;
                } else if (temp_action.node_type.equals("SPLIT_NODE")) {
                    temp_action.is_next_flow_item = true;
                }

                // Children are paired with strategy lines by order, so the z-th child takes the
                // z-th probability; both replies must list children in the same order.
                Double probability = action_strategy_list.get(z - 1);
                temp_action.setProbability(probability);
                action_list.add(temp_action);
            }
        }

        return action_list;
    }

    // Fills in the EV of each action one after another, then passes the whole list on
    private void getEnvDetails(final ActionListCallable resultAction, final List<Action> fromList, final List<Action> toList) {
        // Handles one action per call and recurses from the solver callback, so EV requests run
        // one at a time. fromList is emptied along the way, and once it is empty, toList goes to
        // resultAction.
        if (fromList.size() > 0) {
            Action temp_action = fromList.get(0);
            toList.add(temp_action);
            fromList.remove(temp_action);
            // EVs are requested only when the parent is an IP or OOP decision, using the parent
            // type without _DEC as the player; otherwise the action moves on without an EV.
            if (temp_action.getParentAction().node_type.equals("IP_DEC") || temp_action.getParentAction().node_type.equals("OOP_DEC")) {
                pio_instance.getCommandEngine().getEnvDetails(temp_action.node_id, temp_action.getParentAction().node_type.replace("_DEC", ""), new CommandResultCallable() {
                    @Override
                    public void call(String result) {
                        List<String> lines = Arrays.asList(result.split("\n"));
                        // The first reply line holds one EV per hand; the hero's is at the hand
                        // index.
                        String temp = Arrays.asList(lines.get(0).split(" ")).get(pio_instance.getHandIndex());
                        if (!temp_action.action_code.equals("FOLD")) {
                            try {
                                // Rounded down to cents (rounded to six decimals first) after adding the hero's
                                // bet this round and the carried bet, so 12.345 + 5 + 10 gives 27.34.
                                Double temp_double = Math.floor(Math.round((Double.valueOf(temp) + ((last_hero_action_this_round != null && last_hero_action_this_round.action_value != null) ? last_hero_action_this_round.action_value : 0) + last_round_bet_size) * 1e6) / 1e4) / 100;
                                temp_action.setEvValue(temp_double);
                            } catch (NumberFormatException ex) {
                                // A value that does not parse leaves the EV unset, and the chain
                                // still continues.
                                Logger.log(LogLevel.ERROR, "ERROR", "EV_CALC got non float value as expected: " + temp);
                            }
                        } else {
                            // A fold gets EV 0 without using the solver value.
                            temp_action.setEvValue(0.0);
                        }
                        getEnvDetails(resultAction, fromList, toList);
                    }
                }, errorCallBack);
            } else {
                getEnvDetails(resultAction, fromList, toList);
            }
        } else {
            try {
                // An error from the receiver is reported together with the status text from
                // getAdditionalInformation.
                resultAction.call(toList);
            } catch (StrategyException ex) {
                try {
                    errorCallBack.call(getAdditionalInformation() + "   " + ex.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
