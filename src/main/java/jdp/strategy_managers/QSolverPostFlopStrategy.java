/*
 * Builds post-flop decisions from precomputed solver strategy files. processLoading must run
 * first: initialSetup creates the QSolverHandle and preflop node id, then checkFileExist picks the
 * hand mapping and file root. getNextAction may recompute the situation for bomb pots and five- or
 * six-way spots, then asks the handle for a response. It finds the hero hand index, validates and
 * logs the nodes, and turns them into Actions kept in finalActions for getFinalActions. setTurn
 * and setRiver pass each new card to both the player holder and the handle between streets.
 */
package jdp.strategy_managers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jdp.general_elements.Action;
import jdp.general_elements.PlayerHolder;
import jdp.hand_solver.HandSolver;
import jdp.river_recalculate.RiverRecalculateService;
import jdp.server.CommandResultCallable;
import jdp.server.Main;
import jdp.server.QSolverHandle;
import jdp.strategy_helpers.QSolverResponse;
import jdp.team_play.PostFlopTeamPlayService;
import jdp.utils.ActionCallable;
import jdp.utils.ActionListCallable;
import jdp.utils.LogLevel;
import jdp.utils.Logger;
import jdp.utils.Round;
import jdp.utils.Utils;

public class QSolverPostFlopStrategy extends StrategyManager {
	
	/**
	 * Null until initialSetup replaces it on each processLoading, so every method that reads it
	 * needs processLoading to have run.
	 */
	protected QSolverHandle solverHandle;
	/**
	 * No method here changes it, so every Action built here gets 0 as its bet-size argument unless
	 * a subclass sets it.
	 */
	protected Integer last_round_bet_size = 0;
	/**
	 * Filled by initialSetup from a LocalPreflopStrategy node id and handed to setPreFlopInfo;
	 * checkFileExist passes it after initialSetup has updated it.
	 */
	private String tempPreFlopNodeId;
	private List<Action> finalActions;
	private RiverRecalculateService riverRecalculateService;
	private final FiveWayPlusStrategy fiveWayPlusStrategy;
	private final SixWayPlusStrategy sixWayPlusStrategy;
	/**
	 * Starts null; each multiway step feeds the previous value into getNewSituation and stores the
	 * result, which arrangePlayerActions writes into the table set.
	 */
	private String recalculatedSituation;

	/**
	 * exploit is copied only from a non-null previous strategy; a null previous strategy is still
	 * stored, and the preflop-info calls then skip it.
	 */
	public QSolverPostFlopStrategy(StrategyManager previousStrategy) {
		super(new PostFlopTeamPlayService());
		playerHolder = new PlayerHolder();
		if (Objects.nonNull(previousStrategy)) {
			exploit = previousStrategy.exploit;
		}
		previousStrategyManager = previousStrategy;
		riverRecalculateService = new RiverRecalculateService();
		fiveWayPlusStrategy = new FiveWayPlusStrategy();
		sixWayPlusStrategy = new SixWayPlusStrategy();
		recalculatedSituation = null;
	}

	@Override
	public boolean processLoading(CommandResultCallable callBack, CommandResultCallable errorCallBack)
			throws StrategyException {
		initialSetup(); // This is a MUST!
		// Five- and six-way spots skip the lookup here; arrangePlayerActions does it in
		// getNextAction once the situation has been recalculated.
		if (!playerHolder.isFiveSixWay()) {
			checkFileExist(solverHandle);
		}
		last_hero_action_this_round = null;
		return true;

	}

	/**
	 * The callbacks and returnFullList are not used; the outcome is left in finalActions, or an
	 * exception is thrown.
	 */
	@Override
	public void getNextAction(List<Action> enemyActions, ActionCallable getNextActionCallBack,
			CommandResultCallable errorCallBack, Boolean returnFullList)
			throws StrategyException, QSolverDumpException {
		last_enemy_action = null;

		// In a bomb pot a multiway table uses the six-way recalculation, and a forced action
		// returns before any solver query.
		if (isBombPot()) {
			if(playerHolder.isFiveSixWay()) {
				recalculatedSituation = sixWayPlusStrategy.getNewSituation(recalculatedSituation, enemyActions, playerHolder,
						this.getCurrentRound(), session_id);
				arrangePlayerActions(enemyActions);
			}
			if (bombPotService.isForcedAction(playerHolder, enemyActions)) {
				finalActions = List.of(new Action(bombPotService.getForcedAction()));
				// Like a lone solver action, the forced action is selected at 100%.
				finalActions.get(0).setSelected(true);
				finalActions.get(0).setProbability(100.0);
				return;
			}
		} else if (playerHolder.isFiveSixWay()) {
			// Marks the spot so that a later dump error is reported as 5WAY_DUMP_ERROR; the
			// bomb-pot branch does not set this flag.
			playerHolder.setFiveWayLog(true);
			recalculatedSituation = fiveWayPlusStrategy.getNewSituation(recalculatedSituation, enemyActions, playerHolder,
					this.getCurrentRound(), session_id);
			arrangePlayerActions(enemyActions);
		}

		// When no strategy is loaded, the solver is never queried and a lone fold is returned.
		if (loadStrategy) {
			final var qSolverResponse = solverHandle.getQSolverResponse(playerHolder, riverRecalculateService,
					solverHandle.getHandSolver());

			if (qSolverResponse.isIs_error()) {
				// Only the exact message "dump error" becomes a QSolverDumpException; any other
				// solver error becomes a StrategyException that carries the dump and strategy
				// paths.
				if ("dump error".equals(qSolverResponse.getMessage())) {
					if (playerHolder.isFiveWayLog()) {
						throw new QSolverDumpException("5WAY_DUMP_ERROR",
								String.format("%s Dump not found: %s", currentRound.name(),
										qSolverResponse.getFilePath()));
					} else {
						throw new QSolverDumpException("QSOLVER_DUMP_ERROR",
								String.format("%s Dump not found: %s", currentRound.name(),
										qSolverResponse.getFilePath()));
					}
				} else {
					throw new StrategyException("QSOLVER_ERROR",
							" Qsoler engine error: " + qSolverResponse.getMessage() +
							" DUMP: " + qSolverResponse.getFilePath() +
							" PATH:" + qSolverResponse.getStrategyPath());
				}			
			}
	
			// The hand index must be set before printLog and processResponse, since both read it
			// and printLog rejects a negative one.
			updateHandIndex(qSolverResponse);
			finalActions = processResponse(printLog(qSolverResponse));
		} else {
			finalActions = getDumpActionsForStatelessRequest();
		}
	}

	/**
	 * The situation is written first so that checkFileExist gives the hand solver the new
	 * position; the raise flag becomes true if any enemy code is RAISE or BET, so [CALL, BET]
	 * gives true.
	 */
	private void arrangePlayerActions(List<Action> enemyActions) throws StrategyException {
		current_table_set.setSituation(recalculatedSituation);
		this.checkFileExist(solverHandle);
		playerHolder.addPlayersAction(enemyActions, getCurrentRound());
		playerHolder.setRaiseInPrevRound(enemyActions.stream().anyMatch(
				p -> p.action_code.equals("RAISE") || p.action_code.equals("BET")));
	}

	private List<Action> getTestActions() {
		Action fold = new Action("r:0:k", last_round_bet_size, solverHandle.getEffectiveStacks(), null,
				false);
		fold.child_count = 0;
		fold.node_type = "null";
		fold.setProbability(100.0);
		fold.setEvValue(-1.0);

		Action raise1 = new Action("r:0:b10", last_round_bet_size, solverHandle.getEffectiveStacks(),
				null, false);
		raise1.child_count = 0;
		raise1.node_type = "null";
		raise1.setProbability(0.0);
		raise1.setEvValue(1.0);
		
		Action raise2 = new Action("r:0:b20", last_round_bet_size, solverHandle.getEffectiveStacks(),
				null, false);
		raise2.child_count = 0;
		raise2.node_type = "null";
		raise2.setProbability(0.0);
		raise2.setEvValue(1.0);
		
		Action raise3 = new Action("r:0:b30", last_round_bet_size, solverHandle.getEffectiveStacks(),
				null, false);
		raise3.child_count = 0;
		raise3.node_type = "null";
		raise3.setProbability(0.0);
		raise3.setEvValue(1.0);
		
		Action raise4 = new Action("r:0:b40", last_round_bet_size, solverHandle.getEffectiveStacks(),
				null, false);
		raise4.child_count = 0;
		raise4.node_type = "null";
		raise4.setProbability(0.0);
		raise4.setEvValue(1.0);
		
		return Arrays.asList(fold, raise1, raise2, raise3, raise4);
	}

	// Fallback fold action used when no strategy is loaded; like a lone solver action, it is at 100%.
	private List<Action> getDumpActionsForStatelessRequest() {
		Action fold = new Action("r:0:f");
		fold.setProbability(100.0);
		return List.of(fold);
	}

	/**
	 * Spaces are stripped before the search, so "Ah Kd" is looked up as "AhKd". If that is
	 * missing, the alternate form from getSolvedHand(true) is tried. If both are missing, -1 is
	 * stored.
	 */
	private void updateHandIndex(final QSolverResponse qSolverResponse) {
		int index = qSolverResponse.getHands()
				.indexOf(solverHandle.getSolvedHand().replace(" ", ""));
		if (index < 0) {
			index = qSolverResponse.getHands().indexOf(solverHandle.getSolvedHand(true).replace(" ", ""));
		}
		solverHandle.setHandIndex(index);
	}

	/**
	 * Only records the hero action; both callbacks are ignored.
	 */
	@Override
	public void setCurrentAction(String actionId, CommandResultCallable loadedCallBack,
			CommandResultCallable errorCallBack) {
		addHeroAction(actionId);
	}

	public String setTurn(String turn, String tableSituation) throws StrategyException {
		playerHolder.setTurnCard(turn);
		solverHandle.setTurn(turn);
		// The handle's solved turn, not the raw input, goes into the table cards; the raise flag
		// resets for the new street.
		playerHolder.addTableCard(Round.TURN, solverHandle.getSolvedTurn());
		playerHolder.setRaiseInPrevRound(false);
		return "SOLVED TURN: " + solverHandle.getSolvedTurn();
	}

	public String setRiver(String river, String tableSituation) throws StrategyException {
		playerHolder.setRiverCard(river);
		solverHandle.setRiver(river, null);
		playerHolder.addTableCard(Round.RIVER, solverHandle.getSolvedRiver());
		// The river is added first, then the turn is added again whenever the handle still holds a
		// non-blank solved turn.
		if (Objects.nonNull(solverHandle.getSolvedTurn()) && !solverHandle.getSolvedTurn().isBlank()) {
			playerHolder.addTableCard(Round.TURN, solverHandle.getSolvedTurn());
		}
		playerHolder.setRaiseInPrevRound(false);
		if(playerHolder.getFlopTableSituation().split("vs").length == 4) {
		}
		return "SOLVED RIVER: " + solverHandle.getSolvedRiver();
	}

	public QSolverResponse getLastResponse() {
		return solverHandle.getLastResponse();
	}

	/**
	 * Logs the hand, path and each node's percent and EV, then validates. A negative hand index
	 * throws HAND_CHANGE_ERROR. It returns the same response so the call can wrap processResponse.
	 */
	private QSolverResponse printLog(QSolverResponse qSolverResponse) throws StrategyException, QSolverDumpException {
		Logger.log(LogLevel.INFO, "QSOLVER_RESPONSE " + this.session_id, String.format("Hero hand: %s", solverHandle.getSolvedHand()));
		if (solverHandle.getHandIndex() < 0) {
			throw new StrategyException("HAND_CHANGE_ERROR", "Hand change error.");
		}
		if (!qSolverResponse.getPath().isEmpty()) {
			Logger.log(LogLevel.INFO, "QSOLVER_RESPONSE " + this.session_id,
					String.format("Situation: %s", qSolverResponse.getPath().toString()));
		}
		
		for (final QSolverResponse.Node node : qSolverResponse.getNodes()) {
			final double handStrategy = node.getHandStrategy(solverHandle.getHandIndex()) * 100;
			Logger.log(LogLevel.INFO, "QSOLVER_RESPONSE " + this.session_id, String.format("Action: %s Strategy: %4.3f Ev: %4.3f",
					node.getName(), handStrategy, node.getEv(solverHandle.getHandIndex())));
		}
		
		// With two or more nodes that all give the hand the same value, for example 0.0 and 0.0 or
		// 0.5 and 0.5, there is nothing to choose between, so it throws; a single node never trips
		// this.
		boolean zeroStrategy = qSolverResponse.getNodes().size() > 1
				&& qSolverResponse.getNodes().stream().map(p -> p.getHandStrategy(solverHandle.getHandIndex()))
				.distinct().count() <= 1;
		
		if (zeroStrategy) {
			throw new QSolverDumpException("ZERO_STRATEGY_ERROR",
					String.format("Actions zero/equal strategy path: %s dump: %s",
							Utils.getSituationPath(playerHolder, true), solverHandle.getStrategyFilePath()));
		}
		
		return qSolverResponse;
	}

	/**
	 * Builds one Action per node. The last flag is true only once a river is solved. Probability
	 * is a floored percent of the value rounded to six decimals: 0.6789 gives 67.0, 0.29 gives 29.0.
	 * EV is floored too, so -0.2 gives -1.0.
	 */
	private List<Action> processResponse(QSolverResponse result) {
		// The inherited action_list is replaced on each call, so earlier lists are not appended
		// to.
		action_list = new ArrayList<Action>();
		double temp = 0;
		int i = 0;
		Action temp_action = null;
		for (QSolverResponse.Node node : result.getNodes()) {
			String nodeID = getNodeId(node.getName());
			temp_action = new Action(nodeID, last_round_bet_size, solverHandle.getEffectiveStacks(), null,
					!solverHandle.getSolvedRiver().isEmpty());
			temp_action.child_count = 0;
			temp_action.node_type = "null";
			temp = node.getHandStrategy(solverHandle.getHandIndex());
			temp_action.setProbability(Math.floor(Math.round(temp * 1e6) / 1e4));
			temp = node.getEv(solverHandle.getHandIndex());
			temp_action.setEvValue(Math.floor(temp));
			action_list.add(temp_action);
		}
		// A lone node is selected at 100% whatever value the solver gave it.
		if (action_list.size() == 1) {
			action_list.get(0).setSelected(true);
			action_list.get(0).setProbability(100.0);
		}
		return action_list;
	}

	/**
	 * Order matters: Call, Check, Fold and Raise are tested before Bet. "Raise to 45.5" gives
	 * "r:0:r45", since the cast truncates, and "Bet 12.0" gives "r:0:b12". A name matching none of
	 * these gives just "r:0:".
	 */
	private String getNodeId(String name) {

		String result = "r:0:";

		if (name.contains("Call")) {
			return result + "c";
		} else if (name.contains("Check")) {
			return result + "k";
		} else if (name.contains("Fold")) {
			return result + "f";
		} else if (name.contains("Raise")) {
			return result + "r" + (int) Double.parseDouble(
					name.substring(name.indexOf("Raise to ") + "Raise to ".length()));
		} else if (name.contains("Bet")) {
			return result + "b"
					+ (int) Double.parseDouble(name.substring(name.indexOf("Bet") + "Bet ".length()));
		}
		return result;
	}

	public List<Action> getFinalActions() {
		return finalActions;
	}

	/**
	 * Resets the current node to the root "r:0" as OOP_DEC. setPreFlopInfo receives the id held
	 * before this call, because the id is refreshed only afterwards.
	 */
	protected void initialSetup() {
		solverHandle = new QSolverHandle(Main.prop, this.current_table_set);
		solverHandle.session_id = this.session_id;
		if (this.previousStrategyManager != null) {
			solverHandle.setPreFlopInfo(this.previousStrategyManager.current_table_set.getSituation(), tempPreFlopNodeId);
		}
		this.current_node.node_id = "r:0";
		this.current_node.node_type = "OOP_DEC";
		if (this.previousStrategyManager instanceof LocalPreflopStrategy) {
				this.tempPreFlopNodeId = previousStrategyManager.current_node.node_id;
				// After a preflop action other than CALL, ":c" is appended once per part after the
				// first of the situation split on "vs", so "AvsBvsC" gives two ":c".
				if (!previousStrategyManager.current_node.action_code.equals("CALL"))
					for (int i = 1; i < this.current_table_set.getSituation().split("vs").length; i++)
						tempPreFlopNodeId += ":c";
		}
	}

	protected void checkFileExist(QSolverHandle solverHandle) throws StrategyException {
		// Once the handle has a hand solver, only the position is refreshed, so the file search
		// runs once per handle.
		if (solverHandle.getHandSolver() != null) {
			solverHandle.getHandSolver().setPlayerPosition(this.current_table_set.getSituation());
			return;
		}
		String flop_text = current_table_set.table_1 + " " + current_table_set.table_2 + " " + current_table_set.table_3;
		String hand_text = current_table_set.hand_1 + " " + current_table_set.hand_2;
		
		solverHandle.session_id = this.session_id;
		if (this.previousStrategyManager != null) {
			solverHandle.setPreFlopInfo(this.previousStrategyManager.current_table_set.getSituation(), tempPreFlopNodeId);
		}
		// First attempt: a hand solver built without a strategy map, checked in the full data
		// path.
		HandSolver tempHandSolverFull = new HandSolver(flop_text, null);
		tempHandSolverFull.setHand(hand_text);
		tempHandSolverFull.setPlayerPosition(this.current_table_set.getSituation());
		// Look first at Full data path to check if all file there
		File f = new File(solverHandle.getStrategyFilePath(false, tempHandSolverFull, true,
				isBombPot(), isNoStraddleGame()));
		// On a hit, the table values are converted before the solver is installed with the
		// full-path flag true, and the hand index is then recomputed.
		if (f.exists()) {
			Logger.log(LogLevel.INFO, "MAP_INFO " + session_id,
					"There is totally same file in FULL data path. Will be using it. Path checked: "
							+ f.getAbsolutePath());
			tempHandSolverFull.change_table_values();
			solverHandle.setHandSolver(tempHandSolverFull, true, isBombPot(), isNoStraddleGame());
			solverHandle.updateHandIndex();
			return;
		}
		Logger.log(LogLevel.INFO, "MAP_INFO " + session_id,
				"Could not find totally same file in FULL data path: " + f.getAbsolutePath());
		// Second attempt: the same check with map V2.
		HandSolver tempHandSolverV2 = new HandSolver(flop_text, Main.strategyMap_v2);
		tempHandSolverV2.setHand(hand_text);
		tempHandSolverV2.setPlayerPosition(this.current_table_set.getSituation());
		f = new File(solverHandle.getStrategyFilePath(false, tempHandSolverV2, true,
				isBombPot(), isNoStraddleGame()));
		if (f.exists()) {
			Logger.log(LogLevel.INFO, "MAP_INFO " + session_id,
					"Will be using map V2 as file based on this map was found in FULL data path. Path checked: "
							+ f.getAbsolutePath());
			tempHandSolverV2.change_table_values();
			solverHandle.setHandSolver(tempHandSolverV2, true, isBombPot(), isNoStraddleGame());
			solverHandle.updateHandIndex();
			return;
		}
		Logger.log(LogLevel.INFO, "MAP_INFO " + session_id,
				"Could not find solved file based on MAP V2 in FULL data path: " + f.getAbsolutePath());
		// Last resort, used without any existence check: map V1 with the full-path flag false.
		HandSolver tempHandSolverV1 = new HandSolver(flop_text, Main.strategyMap_jesolver);
		tempHandSolverV1.setHand(hand_text);
		tempHandSolverV1.setPlayerPosition(this.current_table_set.getSituation());
		tempHandSolverV1.change_table_values();
		Logger.log(LogLevel.INFO, "MAP_INFO " + session_id, "Will be using map V1 and JE_SOLVER data path");
		solverHandle.setHandSolver(tempHandSolverV1, false, isBombPot(), isNoStraddleGame());
		solverHandle.updateHandIndex();
	}

	/**
	 * This method, getActionList and processGetNextAction return empty results or do nothing;
	 * decisions come through getNextAction and getFinalActions.
	 */
	@Override
	public String getButtonNumber(Action selectedAction) {
		return "";
	}

	@Override
	public List<Action> getActionList(Action selected_action, ActionListCallable callBack) {
		return List.of();
	}

	@Override
	public void processGetNextAction(List<Action> enemyActions, ActionCallable getNextActionCallBack,
			CommandResultCallable errorCallBack, Boolean returnFullList) {
	}

	@Override
	public void reset() {

	}

	/**
	 * Checked in order: team-play message, bomb-pot message, multiway wait, then the current file.
	 * The file path is shown relative to the data root, with backslashes turned into slashes, and
	 * is followed by situation, hand and node probability.
	 */
	@Override
	public String getAdditionalInformation() {
		if (!Objects.toString(getTeamPlayService().getMessage(), "").isEmpty()) {
			return "TEAMPLAY DETECTED >>> " + getTeamPlayService().getMessage();
		}
		if (Objects.nonNull(bombPotService.getMessage())) {
			return "BOMB POT >>>" + bombPotService.getMessage();
		}
		if (playerHolder.isFiveSixWay()) {
			return "5WAY wait for player actions";
		}
		String temp_file_path = solverHandle.getCurrentStrategyFile();
		if (temp_file_path == null) {
			temp_file_path = "No file loaded yet. TABLE: " + solverHandle.getSolvedTable();
		} else {
			temp_file_path = "strategy_data/" + temp_file_path.replace(solverHandle.CURRENT_PATH_TO_DATA, "")
					.replace("\\", "/");
		}
		temp_file_path = temp_file_path + "  SITUATION: " + current_table_set.getSituation();
		return temp_file_path + "  HAND:" + solverHandle.getSolvedHand() + " CURRENT_NODE: " + current_node.node_id
				+ "  " + current_node.getProbability() + "%";
	}

	/**
	 * Always returns null in this strategy.
	 */
	@Override
	public Action selectMostAccurate(Action enemyAction, List<Action> strategyActions) {
		return null;
	}
}
