/*
 * Base class for strategy managers: it keeps the decision-tree cursor (root, current and last hero
 * nodes), the PlayerHolder with seat and action state, the current round and the bet totals, while
 * subclasses supply loading, action lists and node selection through the abstract methods.
 * loadStrategy resets the cursor to a fresh root before processLoading. getNextAction wraps the
 * caller's callback so each result is logged in requestHistory. setCurrentAction depends on that
 * log: it matches the hero's chosen node id against the last logged list and moves the cursor. Bet
 * totals feed isRaiseToCall, and hero action ids feed both the PlayerHolder and the pre-flop
 * exploit choice.
 */
package jdp.strategy_managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jdp.general_elements.Action;
import jdp.general_elements.PlayerHolder;
import jdp.general_elements.TableSet;
import jdp.server.CommandResultCallable;
import jdp.team_play.BombPotStrategyService;
import jdp.team_play.TeamPlayService;
import jdp.utils.ActionCallable;
import jdp.utils.ActionListCallable;
import jdp.utils.Exploit;
import jdp.utils.RandomSelector;
import jdp.utils.Round;

public abstract class StrategyManager {

    /**
     * Set to true only when processLoading reports success.
     */
    private boolean strategyLoaded = false;
    public TableSet current_table_set;
    public Action current_node;
    public Action last_hero_action_this_round;
    protected Action root_node;
    public Action previous_node;
    public Action last_enemy_action;

    //array for storing and managing of requests and returned results
    protected ArrayList<RequestHistoryItem> requestHistory = new ArrayList<>();
    /**
     * Empty until setSessionID is called.
     */
    protected String session_id = "";

    //the previous strategy manager
    public StrategyManager previousStrategyManager = null;
    //holds the players for the table situation
    protected PlayerHolder playerHolder = new PlayerHolder();
    /**
     * Null until setCurrentRound; the Round.PRE_FLOP.equals checks tolerate null and treat it as
     * not pre-flop.
     */
    protected Round currentRound;
    //indicates whether an error happened
    public boolean hasError = false;
    //indicates if the strategymanager needs to load the decision tree
    public boolean loadStrategy = true;
    private final TeamPlayService teamPlayService;
    private boolean bombPot = false;
    protected BombPotStrategyService bombPotService;
    /**
     * currentRoundBet holds this round's bet, and resetBets folds it into accumulatedBet;
     * isRaiseToCall compares their sum.
     */
    private int currentRoundBet = 0;
    private int accumulatedBet = 0;
    private boolean noStraddleGame = false;
    protected Exploit exploit;
    /**
     * First character of the hero's previous pre-flop action, kept between setExploit calls so a
     * call can be classified by what came before it.
     */
    protected String lastHeroActionCode;
    /**
     * Reported by isEnemyAction; nothing in this class assigns it beyond its initial false.
     */
    protected boolean is_enemy_decision = false;
    protected List<Action> action_list;

    protected StrategyManager(TeamPlayService teamPlayService) {
        // A fresh BombPotStrategyService is created for each manager, while the TeamPlayService is
        // injected and fixed.
        this.bombPotService = new BombPotStrategyService();
        this.teamPlayService = teamPlayService;
    }

    public Round getCurrentRound() {
        return currentRound;
    }

    public PlayerHolder getPlayerHolder() {
        return playerHolder;
    }

    public void setPlayerHolder(PlayerHolder playerHolder) {
        this.playerHolder = playerHolder;
    }

    public void setFoldedCards(List<String> foldedCards) {
        this.playerHolder.setFoldedCards(foldedCards);
    }

    public void setFriendlyCards(List<String> friendlyCards) {
        // Each entry splits on "_" into a key and a "-"-separated card list, so "K_A-B" calls
        // setPlayerCards("K", [A, B]).
        for (var friendsCards : friendlyCards) {
            var split = List.of(friendsCards.split("_"));
            // split always returns at least one element, so an entry without "_" makes get(1)
            // throw IndexOutOfBoundsException.
            if (!split.isEmpty()) {
                this.playerHolder.setPlayerCards(split.get(0), List.of(split.get(1).split("-")));
            }
        }
    }

    //main method which deals with loading the strategy in current situation
    public void loadStrategy(TableSet situation, CommandResultCallable callBack, CommandResultCallable errorCallBack) throws StrategyException, PreflopFileException {
        this.current_table_set = situation;
        // Each load starts from a new root node, so the cursor never carries over from a previous
        // strategy.
        this.root_node = new Action("r", "");
        this.current_node = this.root_node;
        var success = processLoading(callBack, errorCallBack);
        if (success) {
            this.strategyLoaded = true;
        }
    }

    public Exploit getExploit() {
        return exploit;
    }

    public void setSessionID(String value) {
        this.session_id = value;
    }

    //method that processes the loading of the strategy
    public abstract boolean processLoading(CommandResultCallable callBack, CommandResultCallable errorCallBack) throws StrategyException, PreflopFileException;

    //returns the strategy button number for the given action
    public abstract String getButtonNumber(Action action) throws StrategyException;

    //obtains a list of actions that correspond to the current situation
    public abstract List<Action> getActionList(Action initial_action, ActionListCallable callBack)  throws StrategyException, PreflopFileException;

    /**
     * Calls the abstract list version directly, so unlike getNextAction the result is not added to
     * requestHistory.
     */
    public void processGetNextAction(Action enemyAction, ActionCallable getNextActionCallBack, CommandResultCallable errorCallBack, Boolean returnFullList) throws StrategyException, PreflopFileException {
        List<Action> tempList = new ArrayList<>();
        tempList.add(enemyAction);
        processGetNextAction(tempList, getNextActionCallBack, errorCallBack, returnFullList);
    }

    //is called when an action need to be processed
    public void getNextAction(List<Action> enemyActions, ActionCallable getNextActionCallBack, CommandResultCallable errorCallBack, Boolean returnFullList) throws StrategyException, QSolverDumpException, PreflopFileException {
        //decorating the callback so that the result can be added in the history array
        ActionCallable storeNextActionCallBack = new ActionCallable() {
            @Override
            public void call(Action result) {
                try {
                   // last_enemy_action is read when the callback fires, so it records whatever
                   // processGetNextAction set during this request.
                   requestHistory.add(new RequestHistoryItem(enemyActions, result, last_enemy_action, "GET_ACTION"));
                   getNextActionCallBack.call(result);
                } catch (StrategyException e) {
                    try {
                        // A failure in the error callback itself is only printed, never rethrown.
                        errorCallBack.call(e.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            @Override
            public void call(List<Action> result) {
                try {
                    requestHistory.add(new RequestHistoryItem(enemyActions, result, last_enemy_action, "GET_ACTION"));
                    getNextActionCallBack.call(result);
                } catch (StrategyException e) {
                    try {
                        errorCallBack.call(e.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        // Cleared so that the history entry cannot carry a value left over from an earlier
        // request.
        last_enemy_action = null;

        processGetNextAction(enemyActions, storeNextActionCallBack, errorCallBack, returnFullList);
    }
    //processes the choice of the next action in the decision tree
    public abstract void processGetNextAction(List<Action> enemyActions, ActionCallable getNextActionCallBack, CommandResultCallable errorCallBack, Boolean returnFullList) throws StrategyException, PreflopFileException;

    public boolean isEnemyAction() {
        return is_enemy_decision;
    }

    public abstract void reset();

    public abstract String getAdditionalInformation() throws StrategyException;

    //select random action from action list
    public Action selectRandom(List<Action> actionList) {
        return new RandomSelector(actionList).getRandom();
    }

    //checks whether all actions in the list have the same probability
    public Boolean allNodesHaveSameProbability(List<Action> actionList) {
        // Empty and single-element lists count as not all equal.
        if (actionList.size() <= 1) {
            return false;
        } else {
            for (Action item : actionList) {
                if (!actionList.get(0).getProbability().equals(item.getProbability())) {
                    return false;
                }
            }
            return true;
        }
    }

    //returns the first CALL action of the list
    public Action selectCallAction(List<Action> actionList) throws StrategyException {
        for(Action item : actionList) {
            if(item.action_code.equals("CALL")) {
                return item;
            }
        }
        // Thrown when no CALL action is present, including on an empty list.
        throw new StrategyException("Could not find CALL action");
    }

    public abstract Action selectMostAccurate(Action initialAction, List<Action> actionList) throws StrategyException;

    //in case hero makes a move
    public void setCurrentAction(final String actionId, CommandResultCallable loadedCallBack, CommandResultCallable errorCallBack) throws StrategyException {
        // These run before the history check, so the hero's action and exploit are recorded even
        // if matching then fails.
        addHeroAction(actionId);
        setExploit(actionId);
        //without request history there are no actions to choose from
        if(requestHistory.size() == 0) {
            throw new StrategyException("Can not set HERO decision, no available actions.");
        }

        var last_history_item = requestHistory.get(requestHistory.size()-1);
        // Only a GET_ACTION entry that offered a non-empty list and has no hero choice yet can
        // accept one.
        if(last_history_item.getRequestType().equals("GET_ACTION")
                && last_history_item.getResponseActionList().size() > 0
                && last_history_item.getResponseAction() == null) {

            for (Action action : last_history_item.getResponseActionList()) {
                // The first action whose node_id equals actionId is taken.
                if(action.node_id.equals(actionId)) {
                    last_history_item.setResponseAction(action);
                    this.current_node = action;
                    this.last_hero_action_this_round = action;
                    try {
                        loadedCallBack.call("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
        // Reached when the last entry is not pending or no node id matched.
        try {
            errorCallBack.call("ERROR");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setExploit(String actionId) {
        if (Round.PRE_FLOP.equals(currentRound)) {
            // The code is the first character of the last ":"-separated segment; for "x:r4" it is
            // "r".
            String actionCode = String.valueOf(actionId.split(":")[actionId.split(":").length - 1].charAt(0));
            // A pre-flop call after a previous raise or bet gives vs3BET, a call after anything
            // else gives vsISO, and a call with no previous action or any non-call gives DEFAULT.
            if (Objects.nonNull(lastHeroActionCode) && actionCode.equals("c")) {
                if (lastHeroActionCode.equals("r") || lastHeroActionCode.equals("b")) {
                    exploit = Exploit.vs3BET;
                } else {
                    exploit = Exploit.vsISO;
                }
            } else {
                exploit = Exploit.DEFAULT;
            }
            lastHeroActionCode = actionCode;
        }
    }

    protected void addHeroAction(String actionId) {
        var lastNodeActionCode = actionId.split(":")[actionId.split(":").length - 1];
        // AUTO_FOLD, the fold for a hand missing from a pre-flop file, is recorded as a fold.
        var actionCode = actionId.equals("AUTO_FOLD") ? "f" : String.valueOf(lastNodeActionCode.charAt(0));

        String actionValue = null;
        // One-shot override: the holder's check request turns this action into "k" and is cleared
        // at once.
        if (playerHolder.isSetHeroActionCheck()) {
            actionCode = "k";
            playerHolder.setSetHeroActionCheck(false);
        }
        if (actionCode.equals("r") || actionCode.equals("b")) {
            actionValue = lastNodeActionCode.replace("b", "").replace("r", "");
        }
        playerHolder.addHeroAction(actionCode, actionValue, currentRound);
    }

    public void addMissingActionsOnNewRound(String tableSituation) {
        playerHolder.addMissingActions(tableSituation);
    }

    // adds the players' actions unless in a 5-6 way situation
    public void updatePlayerActionSequence(List<Action> actions) {
        // While the PlayerHolder's five-six-way flag is set, the actions are not recorded;
        // SixWayPlusStrategy clears that flag in some cases.
        if (!playerHolder.isFiveSixWay()) {
            playerHolder.addPlayersAction(actions, currentRound);
        }
    }

    public void resetPlayerOrder(List<Action> actions) {
        playerHolder.resetPlayerOrder(actions);
    }


    public void setActivePlayers(TableSet tableSet) {
        playerHolder.setPlayers(tableSet.getSituation(), tableSet.getPlayerPosition());
        // Pre-flop always starts outside five-six-way handling.
        if (Round.PRE_FLOP.equals(currentRound)) {
            playerHolder.setFiveSixWay(false);
        }
        playerHolder.setFlopTableSituation(tableSet.getSituation());
    }

    public void resetBets() {
        // Calling it twice in a row is harmless, since the second call adds zero.
        accumulatedBet = accumulatedBet + currentRoundBet;
        currentRoundBet = 0;
    }


    public boolean isRaiseToCall() {
        // Without a big blind count, the answer is always false.
        if (current_table_set.getBigBlindCount() == null) {
            return false;
        }
        // Example: a count of "100" falls to the default 800, so 300 this round plus 500
        // accumulated gives true.
        return (currentRoundBet + accumulatedBet) >= getMaxBB(current_table_set.getBigBlindCount());
    }

    private int getMaxBB(String maxBB) {
        return switch (maxBB) {
            case "50" -> 400;
            case "75" -> 600;
            case "150" -> 1300;
            case "200" -> 1800;
            case "300" -> 2800;
            // Any count not listed maps to 800.
            default -> 800;
        };
    }

    public int getCurrentRoundBet() {
        return currentRoundBet;
    }

    public void setCurrentRoundBet(int currentRoundBet) {
        this.currentRoundBet = currentRoundBet;
    }

    public void setFriendlyPlayers(List<String> friendlyPlayers) {
        playerHolder.setFriendlyPlayers(friendlyPlayers);
    }

    public void setCurrentRound(Round currentRound) {
        this.currentRound = currentRound;
    }

    public TeamPlayService getTeamPlayService() {
        return teamPlayService;
    }

    public boolean isBombPot() {
        return bombPot;
    }

    public void setBombPot(boolean bombPot) {
        this.bombPot = bombPot;
    }

    public void setPot(String pot) {
        playerHolder.setPot(pot);
    }

    public void setHeroHand(String card1, String card2) {
        playerHolder.setHeroHand(List.of(card1, card2));
    }

    public boolean isNoStraddleGame() {
        return noStraddleGame;
    }

    public void setNoStraddleGame(boolean noStraddleGame) {
        this.noStraddleGame = noStraddleGame;
    }

    public int getMaxLoss() {
        // current_table_set is set by loadStrategy, so calling this first throws
        // NullPointerException.
        return current_table_set.getMaxLoss();
    }
}
