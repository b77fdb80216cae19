/*
 * Callers first give the handle a HandSolver, either built from the flop with setOriginalFlop or
 * passed in with setHandSolver, which also picks the data path and the bomb-pot and no-straddle
 * flags. setHand, setTurn and setRiver pass each card to that HandSolver, have it recompute its
 * table values and then recompute hand_index. getStrategyFilePath builds the file path from the
 * data path, the pre-flop info, the HandSolver's position and flop strings, the multiway and
 * bigger-pot settings and STRATEGY_FILE_EXTENSION.
 */
package jdp.server;

import java.util.Properties;

import jdp.general_elements.Action;
import jdp.general_elements.TableSet;
import jdp.hand_solver.HandSolver;
import jdp.strategy_managers.StrategyException;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

/**
 * State shared by the solver handles: the card mapping through HandSolver, the hand's index in the
 * solver's hand order and the strategy file's path. The command methods are no-op defaults that a
 * handle talking to a solver process overrides.
 *
 * A strategy file lies at
 * <data path>[<pre-flop situation>/<pre-flop node>/]<situation>[_BOMB_POT][_NO_STRADDLE]/[<multiway
 * playing situation>/][BIGGER_POT/]<solved flop><extension>, where the data path is
 * path_to_strategy_data (full) or path_to_strategy_data_jesolver (map V1) and the pre-flop node's
 * ":" are written as "_".
 */
public abstract class SolverHandle {
	/**
	 * A rank's position here, 0 for 2 up to 12 for A, times 4 plus the suit's position in
	 * SUIT_ORDER gives the card index.
	 */
	private static final String CARD_ORDER = "23456789TJQKA";
	private static final String SUIT_ORDER = "cdhs";

	public String session_id = "";
	public Integer initial_stacks = null;
	public boolean CALC_EV;
	public String CURRENT_PATH_TO_DATA;
	protected boolean RECALC_ACCURACY;
	protected String RECALC_ACCURACY_DETAILS;
	protected String STRATEGY_FILE_EXTENSION = "";
	protected boolean loadTreeOnStart = true;
	protected SolverEngine command_engine;

	private final String full_data_path;
	private final String jesolver_data_path;
	private HandSolver hand_solver = null;
	private boolean using_full_data_path = true;
	private boolean bomb_pot = false;
	private boolean no_straddle = false;
	private boolean bigger_pot = false;
	private String multi_way_playing_situation = null;
	private String pre_flop_situation = null;
	private String pre_flop_node_id = null;
	/**
	 * Stays -1 until a solved hand card exists or setHandIndex is called.
	 */
	private int hand_index = -1;

	public SolverHandle(Properties properties, TableSet tableSet, SolverEngine engine) {
		this.command_engine = engine;
		full_data_path = properties.getProperty("path_to_strategy_data", "");
		jesolver_data_path = properties.getProperty("path_to_strategy_data_jesolver", "");
		CURRENT_PATH_TO_DATA = full_data_path;
		// Each flag is on only for the exact text "true"; a missing property turns it off, and a
		// missing data path becomes the empty string.
		CALC_EV = "true".equals(properties.getProperty("calc_ev", "false"));
		RECALC_ACCURACY = "true".equals(properties.getProperty("recalc_accuracy", "false"));
		RECALC_ACCURACY_DETAILS = properties.getProperty("recalc_accuracy_details", "");
	}

	public void start(CommandResultCallable callBack, CommandResultCallable errorCallBack) {
	}

	public void run(Boolean loadPioInstance, CommandResultCallable callBack, CommandResultCallable errorCallBack) {
	}

	public void sendCommand(String command, String expected_end, CommandResultCallable callBack,
			CommandResultCallable errorCallBack) {
	}

	public void sendCommand(String command, String expected_end, CommandResultCallable callBack) {
	}

	public void sendCommand(String command, CommandResultCallable callBack, CommandResultCallable errorCallBack) {
	}

	public void sendCommand(String command, String expected_end) {
	}

	public void sendCommand(String command) {
	}

	public void close() {
	}

	/**
	 * Logs the line whose arrival is awaited.
	 */
	protected void setCommandHash(String command) throws StrategyException {
		Logger.log(LogLevel.DEBUG, "SOLVER_HANDLE " + session_id, "Waiting for: " + command);
	}

	public SolverEngine getCommandEngine() {
		return command_engine;
	}

	/**
	 * Only replaces the HandSolver; the data path choice and the bomb-pot and no-straddle flags
	 * keep their current values.
	 */
	public void setOriginalFlop(String flop, StrategyMapper strategyMapper) {
		hand_solver = new HandSolver(flop, strategyMapper);
	}

	public void setHandSolver(HandSolver handSolver, boolean fullDataPath, boolean bombPot, boolean noStraddle) {
		hand_solver = handSolver;
		using_full_data_path = fullDataPath;
		bomb_pot = bombPot;
		no_straddle = noStraddle;
		// CURRENT_PATH_TO_DATA follows the chosen path, so it and getStrategyFilePath() use the
		// same root.
		CURRENT_PATH_TO_DATA = fullDataPath ? full_data_path : jesolver_data_path;
	}

	public HandSolver getHandSolver() {
		return hand_solver;
	}

	public boolean isUsingFullDataPath() {
		return using_full_data_path;
	}

	/**
	 * Needs a HandSolver from setOriginalFlop or setHandSolver first; with none, this and the card
	 * setters fail on the null field.
	 */
	public void setPlayerPosition(String situation) {
		hand_solver.setPlayerPosition(situation);
	}

	public void setPreFlopInfo(String situation, String nodeId) {
		pre_flop_situation = situation;
		pre_flop_node_id = nodeId;
	}

	public void setHand(String hand) throws StrategyException {
		hand_solver.setHand(hand);
		// The table values are recomputed before the index so that updateHandIndex reads the
		// solved hand after this card.
		hand_solver.change_table_values();
		updateHandIndex();
	}

	public void setTurn(String turn) throws StrategyException {
		hand_solver.setTurn(turn);
		hand_solver.change_table_values();
		updateHandIndex();
	}

	/**
	 * node is the strategy node where the river is dealt, or null outside a hand.
	 */
	public void setRiver(String river, Action node) throws StrategyException {
		if (node != null) {
			Logger.log(LogLevel.INFO, "SOLVER_HANDLE " + session_id, "River " + river + " dealt at node " + node.node_id);
		}
		hand_solver.setRiver(river);
		hand_solver.change_table_values();
		updateHandIndex();
	}

	public String getSolvedTable() {
		return hand_solver == null ? "" : hand_solver.resultString();
	}

	public String getSolvedHand() {
		return getSolvedHand(false);
	}

	public String getSolvedHand(boolean invert) {
		// Before a hand is set there is no first solved card, and the answer is empty instead of a
		// half-filled string.
		if (hand_solver == null || hand_solver.getSolvedHandCard(1) == null) {
			return "";
		}
		return hand_solver.handResultString(invert);
	}

	public String getSolvedTurn() {
		return hand_solver == null ? "" : hand_solver.turnResultString();
	}

	public String getSolvedRiver() {
		return hand_solver == null ? "" : hand_solver.riverResultString();
	}

	public int getHandIndex() {
		return hand_index;
	}

	public void setHandIndex(int handIndex) {
		hand_index = handIndex;
	}

	/**
	 * Index of the solved hand among the solver's 1326 hands. Cards count from 0 (2c) to 51 (As),
	 * rank first and then c, d, h, s; a hand of cards high > low has index high * (high - 1) / 2 +
	 * low.
	 */
	public void updateHandIndex() {
		if (hand_solver == null || hand_solver.getSolvedHandCard(1) == null) {
			return;
		}
		// Example: Qd is 10 * 4 + 1 = 41 and Tc is 8 * 4 + 0 = 32, so the index is 41 * 40 / 2 +
		// 32 = 852; the largest pair, As and Ah, gives 51 * 50 / 2 + 50 = 1325.
		int first = getCardIndex(hand_solver.getSolvedHandCard(1).toString());
		int second = getCardIndex(hand_solver.getSolvedHandCard(2).toString());
		int high = Math.max(first, second);
		// Taking the higher card first makes the index the same whichever card the solver reports
		// first.
		hand_index = high * (high - 1) / 2 + Math.min(first, second);
	}

	private int getCardIndex(String card) {
		return CARD_ORDER.indexOf(card.charAt(0)) * 4 + SUIT_ORDER.indexOf(card.charAt(1));
	}

	public int getEffectiveStacks() {
		// An unset stack gives 0, which the post-flop Action constructor reads as no stack limit,
		// so no bet is marked all in.
		return initial_stacks == null ? 0 : initial_stacks;
	}

	public String getCurrentStrategyFile() {
		return command_engine.getCurrentFilePath();
	}

	public String getStrategyFilePath() {
		// Uses the handle's own HandSolver and settings, with mixedPlaces off.
		return getStrategyFilePath(false, hand_solver, using_full_data_path, bomb_pot, no_straddle);
	}

	public String getStrategyFilePath(boolean mixedPlaces, HandSolver handSolver, boolean fullDataPath, boolean bombPot,
			boolean noStraddle) {
		StringBuilder path = new StringBuilder(fullDataPath ? full_data_path : jesolver_data_path);
		// The pre-flop folder is added only when both the situation and the node id are set.
		if (pre_flop_situation != null && pre_flop_node_id != null) {
			// Example: situation BUvsSBvsBB with node r:r25 adds BUvsSBvsBB/r_r25/.
			path.append(pre_flop_situation).append("/").append(pre_flop_node_id.replace(":", "_")).append("/");
		}
		path.append(handSolver.getPlayerPositionString());
		path.append(bombPot ? "_BOMB_POT" : "").append(noStraddle ? "_NO_STRADDLE" : "").append("/");
		if (multi_way_playing_situation != null) {
			path.append(multi_way_playing_situation).append("/");
		}
		// bigger_pot is private and only enableBiggerPot sets it, so once on it stays on for this
		// handle.
		if (bigger_pot) {
			path.append("BIGGER_POT/");
		}
		return path.append(handSolver.getFlopFileString(mixedPlaces)).append(STRATEGY_FILE_EXTENSION).toString();
	}

	public void setLoadTreeOnStart(boolean loadTreeOnStart) {
		this.loadTreeOnStart = loadTreeOnStart;
	}

	public String getMultiWayPlayingSituation() {
		return multi_way_playing_situation;
	}

	public void setMultiWayPlayingSituation(String situation) {
		multi_way_playing_situation = situation;
	}

	public void enableBiggerPot() {
		bigger_pot = true;
	}
}
