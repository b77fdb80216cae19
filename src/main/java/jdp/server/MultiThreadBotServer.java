package jdp.server;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;
import javafx.scene.control.Label;

import jdp.general_elements.Action;
import jdp.general_elements.TableSet;
import jdp.strategy_helpers.SolverType;
import jdp.strategy_helpers.TableSituationConverter;
import jdp.strategy_managers.LocalPreflopStrategy;
import jdp.strategy_managers.MultiWayPostFlopStrategy;
import jdp.strategy_managers.PostFlopStrategy;
import jdp.strategy_managers.PreflopFileException;
import jdp.strategy_managers.QSolverDumpException;
import jdp.strategy_managers.QSolverPostFlopStrategy;
import jdp.strategy_managers.StrategyException;
import jdp.strategy_managers.StrategyManager;
import jdp.utils.ActionCallable;
import jdp.utils.LogLevel;
import jdp.utils.Logger;
import jdp.utils.RandomSelector;
import jdp.utils.Round;
import jdp.utils.Utils;

public class MultiThreadBotServer extends Thread
{
    
    public static Integer id_pool = 0;
    protected Socket clientSocket;
    protected String serverPassword;

    private Integer id = 0;

    private PrintWriter out = null;
    private BufferedReader in = null;
    private String input_command = null;

    private static Thread main_server_thread = null;
    private static ServerSocket serverSocket = null;

    private static List<MultiThreadBotServer> connection_list = null;

    private static SolverType postFlopSolver;
    
    /**
     * Keeps every command this connection received; it is logged with any exception.
     */
    private List<String> receivedCommandList = new ArrayList();

    StrategyManager strategy_manager = null;
    Integer counter = 0;
    TableSet tableSituation;

    public static void showInfo(final Label info_field, final String info) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                info_field.setText(info);
            }
        });
    }
    
    /**
     * With no manager yet this counts as pre-flop. Only the exact class LocalPreflopStrategy
     * matches, not subclasses.
     */
    protected Boolean isPreFlop() {
        if (strategy_manager != null) {
            return strategy_manager.getClass().equals(LocalPreflopStrategy.class);
        }
        return true;
    }

    
    /**
     * A token is POSITION_CODE[_AMOUNT]. The amount may use a decimal comma and is scaled by 10
     * and truncated: "2,5" gives 25 and "1.27" gives 12. A token without a code field throws, and
     * the caller reports it as an error.
     */
    private Action getEnemyAction(String input) throws StrategyException {
        String[] parameters = input.split("_");
        
        Action result = new Action();
        result.player_position = parameters[0];
        
        //In raise-to-call mode a raise is treated as a call of the current round bet
        if (strategy_manager.isRaiseToCall() && "R".equals(parameters[1])) {
            result.setActionCode("C");
            result.action_value = strategy_manager.getCurrentRoundBet();
        } else {
            result.setActionCode(parameters[1]);
            
            if (parameters.length > 2) {
                double temp = Double.parseDouble(parameters[2].replace(',', '.')) * 10;
                result.action_value = (int) temp;
            }
        }
        
        // R and B with an amount become the current round bet. In raise-to-call mode the code is C
        // but parameters[1] is still R, so the bet just read is stored back.
        if (Arrays.asList("R", "B").contains(parameters[1]) && result.action_value != null) {
            strategy_manager.setCurrentRoundBet(result.action_value);
        }
        
        return result;
    }
    
    
    private List<Action> getEnemyActions(List<String> parameters) throws StrategyException {
        List<Action> result = new ArrayList();
        
        for (String parameter : parameters) {
            result.add(getEnemyAction(parameter));
        }
        
        return result;
    }
    
    
    /**
     * A command is "###"-separated with its name first. Replies go out either directly or through
     * the callbacks handed to the strategy manager.
     */
    private void processReceivedCommand(String command) {
        receivedCommandList.add(command);
        counter++;
        String[] parameters = command.split("###");
        CommandResultCallable loadedCallBack = new CommandResultCallable() {
            @Override
            public void call(String result) {
                respondToClient("OK###" + result);
            }
        };
        
        ActionCallable getNextActionCallBack = new ActionCallable() {
            @Override
            public void call(Action result) throws StrategyException {
                // Outside the default BB_COUNT mode, RAISE and BET are answered with a button
                // number instead of an amount.
                if (!"BB_COUNT".equals(Main.prop.getProperty("bot_server_mode", "BB_COUNT")) 
                        && (result.action_code.equals("RAISE") || result.action_code.equals("BET"))) {
                    respondToClient(result.getActionCode(), strategy_manager.getButtonNumber(result), strategy_manager.getAdditionalInformation());
                } else {
                    respondToClient(result.getActionCode(), result.getActionValue(), strategy_manager.getAdditionalInformation());
                }
            }

            @Override
            public void call(List<Action> result) throws StrategyException {
                respondToClient(result, Round.PRE_FLOP);
            }
        };
        
        CommandResultCallable errorCallBack = new CommandResultCallable() {
            @Override
            public void call(String result) {
                respondError(result);
            }
        };
        
        switch (parameters[0]) {
            case "INIT_PRE_FLOP":
                // The old manager is reset and then passed both to the situation converter and to
                // the new pre-flop manager. So the conversion has to happen before the
                // replacement.
                tableSituation = new TableSet();
                
                if (strategy_manager != null) {
                    strategy_manager.reset();
                }
                
                try {
                    String tempTableSituation = TableSituationConverter.getTableSituationToUse(parameters[1], strategy_manager);
                    
                    strategy_manager = new LocalPreflopStrategy(strategy_manager);
                    // Pre-flop init is where hasError is cleared for a new hand. The later
                    // commands check it first and refuse to work until then.
                    strategy_manager.hasError = false;
                    strategy_manager.setCurrentRound(Round.PRE_FLOP);
                    strategy_manager.setSessionID(id.toString());
                    
                    tableSituation.setSituation(tempTableSituation);
                    tableSituation.situation_current = tempTableSituation;
                    tableSituation.hand_1 = parameters[2];
                    tableSituation.hand_2 = parameters[3];
                    
                    // Optional field 4 is the big blind count and field 5 the game type. Command
                    // flags such as NO_STRADDLE_GAME and FRIENDS_ may appear at any index.
                    if (parameters.length > 4 && parameters[4] != null) {
                        tableSituation.setBigBlindCount(parameters[4], true);
                    }
                    if (parameters.length > 5 && parameters[5] != null) {
                        tableSituation.setGameType(parameters[5]);
                    }
                    
                    strategy_manager.setCurrentRound(Round.PRE_FLOP);
                    strategy_manager.setHeroHand(tableSituation.hand_1, tableSituation.hand_2);
                    
                    strategy_manager.setActivePlayers(tableSituation);
                    strategy_manager.setFriendlyPlayers(getFriendlyPositions(parameters));
                    strategy_manager.setNoStraddleGame(Arrays.asList(parameters).contains("NO_STRADDLE_GAME"));
                    
                    strategy_manager.loadStrategy(tableSituation, loadedCallBack, errorCallBack);

                } catch (StrategyException e) { 
                    respondError(e);
                } catch (PreflopFileException e) { 
                    respondError(e);
                } catch (Exception e) {
                    respondError(e);
                }
                break;

            // The game type carries over from the previous TableSet and the big blind count from
            // the old manager's table set. Missing actions are added to the old manager before it
            // is replaced, and the number of "vs"-separated parts picks the manager: "A vs B vs C"
            // gives 3, which means multi-way under PIO.
            case "INIT_POST_FLOP":
                TableSet oldTableSet = tableSituation;
                tableSituation = new TableSet();
                if (oldTableSet != null) {
                    tableSituation.setGameType(oldTableSet.getGameType());
                }
                if (strategy_manager != null) {
                    strategy_manager.reset();
                    tableSituation.setBigBlindCount(strategy_manager.current_table_set.getBigBlindCount(), true);
                }
                
                try {
                    String tempTableSituation = TableSituationConverter.getTableSituationToUse(parameters[1], strategy_manager);
                    
                    if (Objects.nonNull(strategy_manager)) {
                        strategy_manager.addMissingActionsOnNewRound(tempTableSituation);
                    }
                    strategy_manager = getStrategyManager(tempTableSituation.split("vs").length);
                    // The new manager is built from the old one. If it reports hasError, the hand
                    // is refused here.
                    if (strategy_manager.hasError) {
                        throw new StrategyException("Error was already found before!");
                    }
                    strategy_manager.setSessionID(id.toString());
                    
                    tableSituation.setSituation(tempTableSituation);
                    // Fields 2 to 6 (hand and flop) are required; a short command throws and is
                    // answered through respondError(e). BB: is read only at index 7.
                    tableSituation.hand_1 = parameters[2];
                    tableSituation.hand_2 = parameters[3];
                    tableSituation.table_1 = parameters[4];
                    tableSituation.table_2 = parameters[5];
                    tableSituation.table_3 = parameters[6];
                    if (parameters.length > 7 && parameters[7].startsWith("BB:")) {
                        tableSituation.setBigBlindCount(parameters[7].replace("BB:", ""), true);
                    }
                    
                    strategy_manager.setHeroHand(tableSituation.hand_1, tableSituation.hand_2);
                    strategy_manager.setBombPot(Arrays.asList(parameters).contains("BOMB_POT"));
                    strategy_manager.setNoStraddleGame(Arrays.asList(parameters).contains("NO_STRADDLE_GAME"));
                    strategy_manager.getPlayerHolder().setFlopCards(List.of(tableSituation.table_1, tableSituation.table_2, tableSituation.table_3));
                    strategy_manager.setCurrentRound(Round.FLOP);
                    
                    strategy_manager.setActivePlayers(tableSituation);
                    strategy_manager.setFriendlyPlayers(getFriendlyPositions(parameters));
                    
                    if (Objects.nonNull(strategy_manager.previousStrategyManager)) {
                        strategy_manager.getPlayerHolder().setExploits(strategy_manager.previousStrategyManager.getPlayerHolder());
                    }
                    
                    strategy_manager.loadStrategy(tableSituation, loadedCallBack, errorCallBack);
                    
                    // Under QSOLVER the OK reply is sent here once loadStrategy returns.
                    if (postFlopSolver.equals(SolverType.QSOLVER)) {
                        respondToClient();
                    }

                } catch (StrategyException e) {
                    respondError(e);
                } catch (PreflopFileException e) { 
                    respondError(e);
                } catch (Exception e) {
                    respondError(e);
                }
                break;

            // The turn card is field 2. The situation is converted against the previous manager,
            // and bets are reset after the round switch. With no manager yet, the null access is
            // caught and reported by the generic catch.
            case "SET_TURN":
                try {
                    if (strategy_manager.hasError) {
                        throw new StrategyException("Error was already found before!");
                    }
                    String tempTableSituation = TableSituationConverter.getTableSituationToUse(parameters[1], strategy_manager.previousStrategyManager);
                    tableSituation.table_4 = parameters[2];
                    
                    strategy_manager.addMissingActionsOnNewRound(tempTableSituation);
                    strategy_manager.setCurrentRound(Round.TURN);
                    strategy_manager.resetBets();
                    
                    // PostFlopStrategy replies through loadedCallBack, while
                    // QSolverPostFlopStrategy returns its result for a direct OK reply.
                    if (strategy_manager instanceof PostFlopStrategy) {
                        ((PostFlopStrategy)strategy_manager).setTurn(tableSituation.table_4, tempTableSituation, loadedCallBack);
                        
                    } else if (strategy_manager instanceof QSolverPostFlopStrategy) {
                        respondToClient("OK###" + ((QSolverPostFlopStrategy)strategy_manager).setTurn(tableSituation.table_4, tempTableSituation));
                        
                    } else {
                        respondError();
                    }

                } catch (StrategyException e) {
                    respondError(e.getMessage());
                } catch (Exception e) {
                    respondError(e);
                }
                break;

            case "SET_RIVER":
                try {
                    if (strategy_manager.hasError) {
                        throw new StrategyException("Error was already found before!");
                    }
                    String tempTableSituation = TableSituationConverter.getTableSituationToUse(parameters[1], strategy_manager.previousStrategyManager);
                    tableSituation.table_5 = parameters[2];
                    
                    strategy_manager.addMissingActionsOnNewRound(tempTableSituation);
                    strategy_manager.setCurrentRound(Round.RIVER);
                    strategy_manager.resetBets();
                    
                    if (strategy_manager instanceof PostFlopStrategy) {
                        ((PostFlopStrategy)strategy_manager).setRiver(tableSituation.table_5, tempTableSituation, loadedCallBack);
                        
                    } else if (strategy_manager instanceof QSolverPostFlopStrategy) {
                        respondToClient("OK###" + ((QSolverPostFlopStrategy)strategy_manager).setRiver(tableSituation.table_5, tempTableSituation));
                        
                    } else {
                        respondError();
                    }

                } catch (StrategyException e) {
                    respondError(e.getMessage());
                } catch (Exception e) {
                    respondError(e);
                }
                break;

            case "GET_ACTION":
                try {
                    // The reader service's strategy answers lists only (GET_ALL_ACTIONS).
                    if (strategy_manager instanceof QSolverPostFlopStrategy) {
                        // This break leaves the switch, so no further reply follows the error.
                        respondError();
                        break;
                    }
                    // Parsing the enemy actions can change the current round bet. Here it happens
                    // before the BB: update; GET_ALL_ACTIONS does it the other way round.
                    List<Action> enemy_actions = getEnemyActions(filterEnemyActions(parameters));
                    changeBBCount(parameters);
                    
                    strategy_manager.getNextAction(enemy_actions, getNextActionCallBack, errorCallBack, false);
                    
                } catch (StrategyException e) {
                    respondError(e.getMessage());
                } catch (QSolverDumpException e) {
                    respondError(e);
                } catch (PreflopFileException e) {
                    respondError(e);
                } catch (Exception e) {
                    respondError(e);
                }
                break;
                
            case "GET_ALL_ACTIONS":
                try {
                    if (strategy_manager.hasError) {
                        throw new StrategyException("Error was already found before!");
                    }
                    
                    changeBBCount(parameters);
                    List<Action> enemy_actions = getEnemyActions(filterEnemyActions(parameters));
                    
                    // The LOAD: flag must be set before getNextAction and before the list reply,
                    // since both read loadStrategy. Without a LOAD: field the earlier value stays.
                    setStrategyLoadingFlag(parameters);
                    
                    strategy_manager.resetPlayerOrder(enemy_actions);
                    strategy_manager.updatePlayerActionSequence(enemy_actions);
                    strategy_manager.setFoldedCards(getFoldedCards(parameters));
                    strategy_manager.setPot(getPot(parameters));
                    strategy_manager.setFriendlyCards(getFriendlyCards(parameters));
                    
                    strategy_manager.getNextAction(enemy_actions, getNextActionCallBack, errorCallBack, true);
                    
                    // QSolver's final action list is built by getNextAction, so it can only be
                    // sent afterwards.
                    if (strategy_manager instanceof QSolverPostFlopStrategy) {
                        respondToClient(((QSolverPostFlopStrategy)strategy_manager).getFinalActions(), strategy_manager.getCurrentRound());
                    }
                } catch (StrategyException e) {
                    respondError(e);
                } catch (QSolverDumpException e) {
                    respondError(e);
                } catch (PreflopFileException e) {
                    respondError(e);
                } catch (Exception e) {
                    respondError(e);
                }
                break;

            case "SET_SELECTION":
                try {
                    if (strategy_manager.hasError) {
                        throw new StrategyException("Error was already found before!");
                    }
                    strategy_manager.setCurrentAction(parameters[1], loadedCallBack, errorCallBack);
                    
                    if (strategy_manager instanceof QSolverPostFlopStrategy) {
                        respondToClient("OK###");
                    }
                } catch (StrategyException e) {
                    respondError(e.getMessage());
                } catch (Exception e) {
                    respondError(e);
                }
                break;

            default:
                respondError();
                break;
        }
    }
    
    /**
     * The current manager is passed as the previous one of the new manager. Any solver type
     * besides PIO and QSOLVER is refused.
     */
    private StrategyManager getStrategyManager(int playerCount) throws StrategyException {
        if (postFlopSolver.equals(SolverType.PIO)) {
            if (playerCount > 2) {
                return new MultiWayPostFlopStrategy(strategy_manager);
            }
            return new PostFlopStrategy(strategy_manager);
        } else if (postFlopSolver.equals(SolverType.QSOLVER)) {
            return new QSolverPostFlopStrategy(strategy_manager);
        } else {
            throw new StrategyException("Strategy manager can not be defined.");
        }

    }

    /**
     * Once the river card is known, errors go out in the three-field action form X###4###...
     * instead of a plain ERROR. This variant leaves hasError untouched; the other two set it.
     */
    private void respondError() {
        if (tableSituation != null && tableSituation.table_5 != null) {
            respondToClient("X", "4", "ERROR");
        } else {
            respondToClient("ERROR");
        }
    }

    private void respondError(Exception e) {
        if (strategy_manager != null) {
            strategy_manager.hasError = true;
        }
        Logger.log(e, receivedCommandList);
        
        if (tableSituation != null && tableSituation.table_5 != null) {
            respondToClient("X", "4", "ERROR - " + e.getMessage());
        } else {
            respondToClient("ERROR###" + e.getMessage());
        }
    }

    private void respondError(String additionalInfo) {
        if (strategy_manager != null) {
            strategy_manager.hasError = true;
        }
        Logger.log(LogLevel.ERROR, "SERVER RESPONSE", additionalInfo);
        
        if (tableSituation != null && tableSituation.table_5 != null) {
            respondToClient("X", "4", "ERROR - " + additionalInfo);
        } else {
            respondToClient("ERROR###" + additionalInfo);
        }
    }

    private void respondToClient() throws StrategyException {
        respondToClient("OK###" + strategy_manager.getAdditionalInformation());
    }

    /**
     * Picks and marks one action when strategy loading is on and none is marked yet, applies team
     * play, then sends the list. Post-flop, the highest probability wins if any probability is at
     * least 1 after int truncation. Otherwise, for example with 0.4 and 0.6 (both truncate to 0),
     * the highest EV decides.
     */
    private void respondToClient(List<Action> result, Round round) throws StrategyException {
        String result_string = "ACTIONS:";
        
        if (strategy_manager.loadStrategy && Objects.nonNull(result) && result.stream().noneMatch(Action::isSelected)) {
            Action selected_action = null;
            if (!Round.PRE_FLOP.equals(round)) {
                if (result.stream().anyMatch(p -> p.getProbability().intValue() > 0)) {
                    selected_action = result.stream().max(Comparator.comparing(Action::getProbability)).orElse(null);
                } else { 
                    selected_action = result.stream().max(Comparator.comparing(Action::getEvValue)).orElse(null);
                }
            }
            
            // Pre-flop, or when nothing was picked, the choice is left to RandomSelector over the
            // whole list.
            if (Objects.isNull(selected_action)) {
                selected_action = new RandomSelector(result).getRandom();
            }

            if (!Round.PRE_FLOP.equals(round)) {
                // CALL is switched to FOLD when FOLD's EV is at least CALL's EV, or when
                // Utils.isExploit agrees. An EV of exactly 0 counts as missing on both sides. The
                // FOLD-to-CALL branch below runs whenever this whole condition is false, even with
                // exploit_enabled set.
                if (Main.prop.getProperty("exploit_enabled", "false").equals("true") 
                    && selected_action.action_code.equals("CALL") 
                    && Objects.nonNull(selected_action.getEvValue()) 
                    && Double.compare(selected_action.getEvValue(), 0) != 0) {
                    
                    Action fold = null;
                    for (Action action : result) {
                        if (action.action_code.equals("FOLD")) {
                            fold = action;
                            break;
                        }
                    }
                    
                    if (Objects.nonNull(fold) 
                        && Objects.nonNull(fold.getEvValue())
                        && Double.compare(fold.getEvValue(), 0) != 0
                        && (fold.getEvValue() >= selected_action.getEvValue() || Utils.isExploit(selected_action.getEvValue(), fold.getEvValue(), round, strategy_manager.getExploit()))) {
                        
                        Logger.log(LogLevel.INFO, "EXPLOIT_NIT", "CALL strategy: " + selected_action.getProbability() + " ev: " + selected_action.getEvValue() + "   FOLD strategy: " + fold.getProbability() + " ev:" + fold.getEvValue());
                        selected_action = fold;
                    } 
                } else if (Main.prop.getProperty("exploit_FOLD_to_CALL_enabled", "false").equals("true") 
                           && selected_action.action_code.equals("FOLD") 
                           && Objects.nonNull(selected_action.getEvValue())) {

                    Action callAction = null;
                    for (Action action : result) {
                        if (action.action_code.equals("CALL")) {
                            callAction = action;
                            break;
                        }
                    }
                    
                    // FOLD becomes CALL only when CALL's EV is strictly higher and
                    // Utils.isExploitFoldToCall agrees.
                    if (Objects.nonNull(callAction) 
                        && Objects.nonNull(callAction.getEvValue())
                        && callAction.getEvValue() > selected_action.getEvValue()
                        && Utils.isExploitFoldToCall(callAction.getEvValue(), selected_action.getEvValue(), round, strategy_manager.getExploit())) {
                        
                        selected_action = callAction;
                    }
                }
            }

            selected_action.setSelected(true);
        }
        
        // Team play runs only with strategy loading on. If it fails, only the error reply is sent
        // and the list is dropped.
        try {
            if (strategy_manager.loadStrategy) {
                result = strategy_manager.getTeamPlayService().applyTeamPlay(result, strategy_manager);
            }
        } catch (Exception e) {
            respondError(e);
            return;
        }
        
        for (Action action : result) {
            String selection_flag = "NOT_SELECTED";
            
            if (action.isSelected()) {
                selection_flag = "SELECTED";

                // After the flop, a selected CALL in a two-option list is rewritten in place as
                // RAISE 99999 with node r:0:r99999. The log calls this a forced all-in.
                if (!Round.PRE_FLOP.equals(strategy_manager.getCurrentRound()) && "CALL".equals(action.action_code) && result.size() == 2) {
                    action.action_code = "RAISE";
                    action.action_value = 99999;
                    action.node_id = "r:0:r99999";
                    Logger.log(LogLevel.INFO, "RESULT", "Force ALL IN");
                } 
                
                Logger.log(LogLevel.INFO, id.toString() + " SELECTED_ACTION", action.action_code);
            } 
            
            // Each entry is node_id##code##value##node_type##probability##SELECTED|NOT_SELECTED,
            // plus ##ev when EV is set, and ends with ###. The whole list is followed by ##### and
            // the additional information.
            result_string = result_string + action.node_id + "##" + action.action_code + "##" + getActionValueResult(result, action) + "##" + action.node_type + "##" + action.probability.toString() + "##" + selection_flag + (action.getEvValue() != null ? ("##" + action.getEvValue().toString()) : "") + "###";
        }
        
        respondToClient(result_string + "#####" + strategy_manager.getAdditionalInformation());
    }

    /**
     * In a bomb pot after the flop, a selected RAISE or BET that is positive, need not be called,
     * and is not topped by any other action's value is sent as 99999. For example, with values 30
     * and 60 and 60 selected, 99999 is sent. A tie with another action still counts as top.
     */
    private Integer getActionValueResult(List<Action> actions, Action action) {
        if (!Round.PRE_FLOP.equals(strategy_manager.getCurrentRound()) && strategy_manager.isBombPot() && !action.must_be_called && action.isSelected() && action.action_value != null && action.action_value > 0 && ("RAISE".equals(action.action_code) || "BET".equals(action.action_code))) {
            if (actions.stream().filter(p -> p.action_value != null).noneMatch(p -> p.action_value > action.action_value)) {
                Logger.log(LogLevel.INFO, "RESULT", "Force ALL IN");
                return 99999;
            }
        }
        return action.action_value;
    }

    private void respondToClient(String action, Double blinds, String additionalInfo) {
        respondToClient(action + "###" + blinds.toString() + "###" + additionalInfo);
    }

    private void respondToClient(String action, String buttonNumber, String additionalInfo) {
        respondToClient(action + "###" + buttonNumber + "###" + additionalInfo);
    }

    /**
     * Line separators become "..." so a reply is always one protocol line. The reply is written
     * before the log line is built, so a failure in logging (such as no strategy manager yet) is
     * only printed and the reply has already gone out.
     */
    private void respondToClient(String result) {
        try {
            String final_response = result.replace(System.getProperty("line.separator"), "...");
            
            if (out != null) {
                out.println(final_response);
                out.flush();
            }
            
            Logger.log(LogLevel.INFO, "SERVER_THREAD " + id.toString(), "Sent response to client: " + (Objects.nonNull(strategy_manager.getCurrentRound()) ? strategy_manager.getCurrentRound().name() : "") + " " + final_response);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Removes the command name and all prefixed fields, so only enemy action tokens are left.
     */
    private List<String> filterEnemyActions(String[] parameters) {
        List<String> result = new ArrayList();
        
        for (String parameter : parameters) {
            if (!parameter.startsWith("POT:") && !parameter.startsWith("FRIENDLY_CARDS:") && !parameter.startsWith("FOLDED_CARDS:") && !parameter.startsWith("BB:") && !parameter.startsWith("LOAD:") && !Arrays.asList("GET_ACTION", "GET_ALL_ACTIONS").contains(parameter)) {
                result.add(parameter);
            }
        }
        
        return result;
    }

    
    private void changeBBCount(String[] parameters) throws StrategyException {
        for (String parameter : parameters) {
            if (parameter.startsWith("BB:")) {
                tableSituation.setBigBlindCount(parameter.replace("BB:", ""), false);
            }
        }
    }


    /**
     * The first LOAD: field wins, and only an exact YES turns loading on.
     */
    private void setStrategyLoadingFlag(String[] parameters) throws StrategyException {
        for (String parameter : parameters) {
            if (parameter.startsWith("LOAD:")) {
                strategy_manager.loadStrategy = parameter.replace("LOAD:","").equals("YES");
                break;
            }
        }
    }
    
    /**
     * For example, "FRIENDS_BTN_SB" gives [BTN, SB]. The lists returned by these helpers cannot be
     * modified.
     */
    private List<String> getFriendlyPositions(String[] parameters) throws StrategyException {
        for (String parameter : parameters) {
            if (parameter.startsWith("FRIENDS_")) {
                return List.of(parameter.replace("FRIENDS_","").split("_"));
            }
        }
        return Collections.emptyList();
    }
    
    private List<String> getFoldedCards(String[] parameters) throws StrategyException {
        for (String parameter : parameters) {
            if (parameter.startsWith("FOLDED_CARDS:")) {
                return List.of(parameter.replace("FOLDED_CARDS:",""). split("_"));
            }
        }
        return Collections.emptyList();
    }
        
    /**
     * The pot is passed on as raw text; without a POT: field it is "".
     */
    private String getPot(String[] parameters) throws StrategyException {
        for (String parameter : parameters) {
            if (parameter.startsWith("POT:")) {
                return parameter.replace("POT:","");
            }
        }
        return "";
    }
    
    /**
     * Friendly cards are split on ";", unlike folded cards, which are split on "_".
     */
    private List<String> getFriendlyCards(String[] parameters) throws StrategyException {
        for (String parameter : parameters) {
            if (parameter.startsWith("FRIENDLY_CARDS:")) {
                return List.of(parameter.replace("FRIENDLY_CARDS:","").split(";"));
            }
        }
        return Collections.emptyList();
    }

    public static void StartServer(final Integer port, final String password, final Label info_field) {
        main_server_thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // An absent or unknown post_flop_solver throws here. That is not an
                    // IOException, so only the finally block runs and no server starts.
                    MultiThreadBotServer.postFlopSolver = SolverType.valueOf(Main.prop.getProperty("post_flop_solver"));
                    MultiThreadBotServer.serverSocket = new ServerSocket(port);
                    MultiThreadBotServer.connection_list = Collections.synchronizedList(new ArrayList());

                    showInfo(info_field, "Server running...");
                    Logger.log(LogLevel.DEBUG, "SERVER_MAIN_THREAD", "Connection Socket Created on port " + port);

                    try
                    {
                        // stopServer clears main_server_thread and closes the socket. The blocked
                        // accept then throws, and the catch uses the null thread to tell a stop
                        // from a failure.
                        while (main_server_thread != null)
                        {
                            Logger.log(LogLevel.DEBUG, "SERVER_MAIN_THREAD", "Waiting for Connection");
                            MultiThreadBotServer connection_instance = new MultiThreadBotServer(MultiThreadBotServer.serverSocket.accept(), password);
                            connection_list.add(connection_instance);
                        }

                    }
                    catch (IOException ex)
                    {
                        Logger.log(LogLevel.ERROR, "ERROR", ex.getMessage());

                        if (main_server_thread != null)
                        {
                            Logger.log(LogLevel.ERROR, "SERVER_MAIN_THREAD", "Accept failed.");
                        }
                        else
                        {
                            Logger.log(LogLevel.ERROR, "SERVER_MAIN_THREAD", "Is not waiting for new connections any more.");
                        }
                    }
                }
                catch (IOException ex)
                {
                    Logger.log(LogLevel.ERROR, "SERVER_MAIN_THREAD", "Could not listen on port: " + port);
                    showInfo(info_field, "Port " + port + " in use!");

                }
                finally
                {
                    try
                    {
                        if (MultiThreadBotServer.serverSocket != null)
                        {
                            MultiThreadBotServer.serverSocket.close();
                        }
                    }
                    catch (IOException ex)
                    {
                        Logger.log(LogLevel.ERROR, "SERVER_MAIN_THREAD", "Could not close port: " + port);
                    }
                }

            }
        });

        main_server_thread.start();
    }

    /**
     * The thread reference is cleared before the socket is closed, so the accept loop sees the
     * stop as deliberate.
     */
    public static void stopServer() {
        Logger.log(LogLevel.DEBUG, "SERVER_MAIN_THREAD", "Interupting main thread");

        if (main_server_thread != null)
        {
            main_server_thread = null;

            try
            {
                if (serverSocket != null && !serverSocket.isClosed())
                {
                    serverSocket.close();
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (connection_list != null)
        {
            Logger.log(LogLevel.DEBUG, "SERVER_MAIN_THREAD", "Closing " + connection_list.size() + " client connections");

            // Iterates over a copy because stopConnectionInstance removes each connection from
            // connection_list.
            for (MultiThreadBotServer connection : new ArrayList<>(connection_list))
            {
                try
                {
                    connection.stopConnectionInstance();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Each connection takes the next id, starting at 1, and starts its own thread here.
     */
    public MultiThreadBotServer(Socket clientSoc, String password)
    {
        this.clientSocket = clientSoc;
        this.serverPassword = password;
        this.id_pool++;
        this.id = MultiThreadBotServer.id_pool;
        start();
    }

    public void run()
    {

        Logger.log(LogLevel.DEBUG, "SERVER_THREAD " + id.toString(), "Communication Thread " + id.toString() + " Started (total active connections: " + connection_list.size() + ")");

        try
        {
            out = new PrintWriter(clientSocket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            Boolean game_over = false;

            try
            {
                // With bot_server_password set, the connection's first line must be that password.
                if (serverPassword != null && !serverPassword.isEmpty()) {
                    // On a wrong password, ERROR is sent and the command loop never runs.
                    game_over = !serverPassword.equals(in.readLine());
                    respondToClient(game_over ? "ERROR" : "OK");
                }
                while (!game_over && (input_command = in.readLine()) != null)
                {
                    Logger.log(LogLevel.INFO, "SERVER_THREAD " + id.toString(), "Server received command: " + input_command);

                    // Any line starting with EXIT ends the session.
                    if (input_command.startsWith("EXIT"))
                    {
                        Logger.log(LogLevel.DEBUG, "SERVER_THREAD " + id.toString(), "EXIT received, closing connection");
                        stopConnectionInstance();
                        break;
                    }

                    processReceivedCommand(input_command);
                }
            }
            catch (EOFException ex)
            {
                Logger.log(LogLevel.ERROR, "SERVER_THREAD " + id.toString(), "Connection with client lost");
            }
            catch (SocketException ex)
            {
                Logger.log(LogLevel.ERROR, "SERVER_THREAD " + id.toString(), "Server closed connection to client");
            }
            catch (Exception ex) {
                Logger.log(LogLevel.ERROR, "SERVER_THREAD " + id.toString(), ex.getMessage());
                Logger.log(LogLevel.ERROR, "SERVER_THREAD " + id.toString(), Logger.stackTraceToString(ex.getStackTrace()));
            }
            
            // This also runs after EXIT, so stopConnectionInstance runs twice. The fields it nulls
            // make the second call skip the closing steps.
            stopConnectionInstance();

            Logger.log(LogLevel.DEBUG, "SERVER_THREAD " + id.toString(), "Communication Thread " + id.toString() + " Closed (total active connections: " + connection_list.size() + ")");

        }
        catch (IOException e)
        {
            Logger.log(LogLevel.ERROR, "SERVER_THREAD " + id.toString(), "Problem with Communication Server: " + e.toString());
        }
    }


    /**
     * Resets the manager, closes the streams and socket, and nulls them so a repeated call skips
     * those steps. It also removes this connection from the shared list.
     */
    public void stopConnectionInstance() throws IOException {
        if (strategy_manager != null) {
            strategy_manager.reset();
        }
        
        if (out != null)
        {
            out.close();
            out = null;
        }

        if (in != null)
        {
            in.close();
            in = null;
        }

        if (clientSocket != null)
        {
            clientSocket.close();
            clientSocket = null;
        }

        connection_list.remove(this);
        interrupt();

    }
}
