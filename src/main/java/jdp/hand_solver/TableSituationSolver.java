/*
 * Picks, from many candidate value remappings of a hand-and-board situation, the one whose
 * features stay closest to the original situation. A caller passes card lines to tryNewLine.
 * getChangeMapList and getChangeMapRecursive turn each line into table and hand value-change maps,
 * and initSituation builds a TableSituation from every combination. tryRules then compares that
 * candidate with the best one so far by walking a street-specific list of static rules, invoked
 * through reflection. The winner is kept in currentTableSituation, which hasResult,
 * getCurrentCards and the getFinal methods read, so those belong after the tryNewLine calls; the
 * three rule lists are static, built on the first construction and shared by all instances.
 */
package jdp.hand_solver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jdp.server.Main;
import jdp.strategy_managers.StrategyException;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

/**
 * An instance serves one original situation. currentTableSituation is never reset, so candidates
 * from every tryNewLine call on the same instance compete with each other, and the final winner is
 * the last one that beat its predecessor.
 */
public class TableSituationSolver {
	/**
	 * The situation being remapped. Its street selects the rule list in tryRules, every rule
	 * compares the two candidates against it, and each new TableSituation is built from it.
	 */
	private TableSituation originalTableSituation;
	/**
	 * The best candidate so far. setNew is its only writer and runs only when tryRules returns
	 * true, so a later candidate replaces it only by winning a rule comparison against it (or by
	 * being the first one taken).
	 */
	private TableSituation currentTableSituation = null;
	/**
	 * Copied on top of every except-flop table map in tryNewLine, so on a shared key the flop
	 * entry overrides the entry produced by getChangeMapRecursive.
	 */
	private HashMap<String, String> flop_value_change_map;
	/**
	 * Handed unchanged to every TableSituation that initSituation builds; nothing in this class
	 * reads or alters it.
	 */
	private HashMap<String, String> type_change_map;
	/**
	 * Its line is subtracted from each card line in getChangeMapList to find the non-flop target
	 * positions; it is also passed into each new TableSituation.
	 */
	private CardLine solvedFlop;
	
	/**
	 * Shared by all instances and filled only while still null, so the rule order below is fixed
	 * once built; a candidate is judged by the first rule in its list that does not return
	 * NEXT_RULE, which makes earlier entries dominate later ones.
	 */
	private static List<Method> flopValidationRuleList = null;
	private static List<Method> turnValidationRuleList = null;
	private static List<Method> riverValidationRuleList = null;
	
	/**
	 * ACCEPTED makes the new candidate replace the current one, REJECTED keeps the current one,
	 * and NEXT_RULE hands the decision to the next rule in the list.
	 */
	private static enum ValidationRuleResult {
		ACCEPTED, REJECTED, NEXT_RULE
	}

	/**
	 * Reads currentTableSituation without a null check, so call it only after hasResult() returns
	 * true; before any candidate is taken the dereference throws NullPointerException.
	 */
	public List<Integer> getCurrentCards() {
		return currentTableSituation.getCardsLine().getLine();
	}
	
	/**
	 * Only stores its arguments; no candidate exists until tryNewLine finds one. initRuleLists
	 * runs on every construction but fills each list only the first time.
	 */
	public TableSituationSolver(TableSituation tableSituation, HashMap<String, String> valueChangeMap, HashMap<String, String> typeChangeMap, CardLine solvedFlop) {
		this.originalTableSituation = tableSituation;
		this.flop_value_change_map = valueChangeMap;
		this.type_change_map = typeChangeMap;
		this.solvedFlop = solvedFlop;
		initRuleLists();
	}
	
	// The rules are looked up by name and tried in list order for the matching street.
	private void initRuleLists() {
		// Every entry must name a method declared in this class with exactly three TableSituation
		// parameters. A name that matches none throws NoSuchMethodException, which ends filling at
		// that entry; because the field is already assigned, later constructions keep whatever was
		// added before it.
		if (flopValidationRuleList == null) {
			// The flop list holds no rule that reads the board straight counts, the top or second
			// table card, the turn or river shifts or the table position matches.
			flopValidationRuleList = new ArrayList<Method>();
			try {
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryStraightInHandsRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("try3ofTheKindRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryPocketPairRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryFlushFixRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTwoCombinedPairs", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryStraightInHandStrengthRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandColorChangesRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryFlushDrawRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandStraightWithOneRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHighPairIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("trySecondPairIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryLowPairIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopHandPairRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopHandIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopHandShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryLowHandPairRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryLowHandIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryLowHandShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHighHandPositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
				flopValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandPositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
			} catch (NoSuchMethodException e) {
				Logger.log(LogLevel.ERROR, "NoSuchMethodException_FLOP", e.getMessage());
				e.printStackTrace();
			}
		}
		// Compared with the flop list, the turn list adds the board straight-count rules, the
		// top-card range and shift rules, the second-card rule, tryTurnShiftRule and the two table
		// position-match rules, and moves tryHandColorChangesRule ahead of tryTwoCombinedPairs.
		if (turnValidationRuleList == null) {
			turnValidationRuleList = new ArrayList<Method>();
			try {
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryStraightInHandsRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("try3ofTheKindRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryPocketPairRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryFlushFixRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandColorChangesRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTwoCombinedPairs", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith1StraightCount0Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith2StraightCount0Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith1StraightCount2Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith1StraightCount1Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableTopCardInAllowedRangeRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith2StraightCount3Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith2StraightCount2Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith2StraightCount1Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith2StraightCountMaxShift1Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryStraightInHandStrengthRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTable2ndCardShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryFlushDrawRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandStraightWithOneRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHighPairIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryLowPairIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("trySecondPairIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTurnShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopHandPairRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopHandIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopHandShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryLowHandPairRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryLowHandIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryLowHandShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableTopCardShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHighHandPositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopTablePositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTablePositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
				turnValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandPositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
			} catch (NoSuchMethodException e) {
				Logger.log(LogLevel.ERROR, "NoSuchMethodException_TURN", e.getMessage());
				e.printStackTrace();
			}
		}
		// The river list opens with tryStraightOnTableRule and moves tryStraightInHandsRule
		// further down. It adds tryTurnDidNotChange, tryRiverShiftRule and
		// tryTurnHandDidNotChange, which favour candidates keeping the turn card and hand at the
		// final values of getHandSolverReference(), and it has no flush-draw, low-hand,
		// hand-straight or turn-shift rules.
		if (riverValidationRuleList == null) {
			riverValidationRuleList = new ArrayList<Method>();
			try {
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryStraightOnTableRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("try3ofTheKindRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryPocketPairRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryFlushFixRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandColorChangesRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTwoCombinedPairs", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith1StraightCount0Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith2StraightCount0Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith1StraightCount2Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith1StraightCount1Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableTopCardInAllowedRangeRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith2StraightCount3Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith2StraightCount2Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableWith2StraightCount1Rule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryStraightInHandsRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTable2ndCardShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryStraightInHandStrengthRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHighPairIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryLowPairIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTurnDidNotChange", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryRiverShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTurnHandDidNotChange", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("trySecondPairIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopHandPairRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopHandIndexRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopHandShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHighHandPositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTableTopCardShiftRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryHandPositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTopTablePositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
				riverValidationRuleList.add(TableSituationSolver.class.getDeclaredMethod("tryTablePositionMatchRule", TableSituation.class, TableSituation.class, TableSituation.class));
			} catch (NoSuchMethodException e) {
				Logger.log(LogLevel.ERROR, "NoSuchMethodException_RIVER", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Becomes true once a candidate has been taken; the first one is taken unless
	 * tryHandColorChangesRule refuses it.
	 */
	public Boolean hasResult() {
		return currentTableSituation != null;
	}

	/**
	 * Called only from initSituation after tryRules lets the candidate win.
	 */
	private void setNew(TableSituation tableSituation) {
		currentTableSituation = tableSituation;
	}
	
	/**
	 * Expands one card line into every table/hand change-map combination and runs each through
	 * initSituation, so one call may replace the current candidate several times. The positions of
	 * the line that are not on the solved flop become the targets for the original non-flop cards.
	 */
	public void tryNewLine(List<Integer> cards) throws StrategyException {
		Boolean result = false;
		if (CardLine.getHumanReadableCardLine(cards).equals("[__3_567____QK_]") && originalTableSituation.isRiver()) {
			int debug = 1;
		}
		ChangeMapListPair changeMapLists = getChangeMapList(cards);
		List<Map<String, String>> except_flop_table_change_map_list = changeMapLists.getExceptFlopTableChangeMapList();
		List<Map<String, String>> extra_hand_change_map_list = changeMapLists.getExtraHandChangeMapList();
		List<Map<String, String>> extra_second_hand_change_map_list = changeMapLists.getExtraSecondHandChangeMapList();

		// A StrategyException from a rule during any combination leaves this method at once;
		// candidates taken before that point stay in currentTableSituation.
		for (Map<String, String> temp_except_flop_table_change_map : except_flop_table_change_map_list) {
			// The copy keeps the listed map unchanged when the flop entries are added; flop keys
			// overwrite equal keys coming from the except-flop map.
			Map<String, String> temp_table_change_map = new HashMap<String, String>(temp_except_flop_table_change_map);
			temp_table_change_map.putAll(flop_value_change_map);
			// The extra hand lists exist only when the original hand pairs the board (see
			// getChangeMapList). An empty list is treated like a missing one, and then the table
			// map also serves as the hand map at the bottom.
			if (extra_hand_change_map_list != null && extra_hand_change_map_list.size() > 0) {
				for (Map<String, String> temp_extra_hand_change_map : extra_hand_change_map_list) {
					if (extra_second_hand_change_map_list != null && extra_second_hand_change_map_list.size() > 0) {
						for (Map<String, String> temp_extra_second_hand_change_map : extra_second_hand_change_map_list) {
							// Each extra map has exactly one entry, so values().toArray()[0] is
							// its target value. The pair is skipped when that target is already a
							// key or a value of the first map: with a first map {A→B}, a second
							// map {C→B} would send both hand cards to B and {C→A} reuses A, so
							// only a fresh target is combined.
							if (temp_extra_hand_change_map.containsValue(temp_extra_second_hand_change_map.values().toArray()[0]) == false &&
								temp_extra_hand_change_map.containsKey(temp_extra_second_hand_change_map.values().toArray()[0]) == false) {
								// The hand map built in this branch holds only the two single-card
								// entries, not the table map.
								Map<String, String> temp_hand_change_map = new HashMap<String, String>(temp_extra_hand_change_map);
								temp_hand_change_map.putAll(temp_extra_second_hand_change_map);
								initSituation(cards, temp_table_change_map, temp_hand_change_map);
							}
						}
					} else {
						// With one extra list the hand map starts from the except-flop table map,
						// without the flop entries, and the single pair entry then overrides any
						// key it shares.
						Map<String, String> temp_hand_change_map = new HashMap<String, String>(temp_except_flop_table_change_map);
						temp_hand_change_map.putAll(temp_extra_hand_change_map);
						initSituation(cards, temp_table_change_map, temp_hand_change_map);
					}
				}
			} else {
				// With no board-pairing hand card, the hand cards follow exactly the same mapping
				// as the table cards.
				initSituation(cards, temp_table_change_map, temp_table_change_map);
			}
		}
	}
	
	/**
	 * Builds the candidate from the original plus the two maps, the type map and the solved flop,
	 * and makes it current only if tryRules lets it win; a StrategyException raised in tryRules
	 * propagates to the caller of tryNewLine.
	 */
	private void initSituation(List<Integer> cards, Map<String, String> temp_table_change_map, Map<String, String> temp_hand_change_map) throws StrategyException {
		TableSituation newTableSituation = new TableSituation(originalTableSituation, cards, temp_table_change_map, temp_hand_change_map, type_change_map, solvedFlop);
		// Detailed candidate logging runs only when the property full_cardchange_log is the string
		// true; a missing property counts as false.
		if (Main.prop.getProperty("full_cardchange_log", "false").equals("true")) {
			Logger.log(LogLevel.INFO,"TRY_NEW_LINE", CardLine.getHumanReadableCardLine(cards) + " +  table_change_map: " + temp_table_change_map.toString() + " +  hand_change_map: " + temp_hand_change_map.toString() + "  HAND:" + CardLine.getHumanReadableCardLine(newTableSituation.getHandLine().getLine()) + "  TABLE: " + CardLine.getHumanReadableCardLine(newTableSituation.getTableLine().getLine()));
		}
		if (tryRules(newTableSituation)) {
			setNew(newTableSituation);
		}
	}
		
	// The first rule that does not return NEXT_RULE decides whether the new situation replaces the current one.
	private boolean tryRules(TableSituation newTableSituation) throws StrategyException {
		// The first candidate is taken unless tryHandColorChangesRule, which reads only the
		// original and the candidate and moves a hand card off a table card, refuses it; there is
		// nothing yet to compare it with.
		// Once a current candidate exists, a situation that is neither flop, turn nor river is
		// always refused. When every rule returns NEXT_RULE the current candidate stays, so among
		// equal candidates the earliest one tried wins.
		if (currentTableSituation == null) {
			if (Main.prop.getProperty("full_cardchange_log", "false").equals("true")) {
				Logger.log(LogLevel.INFO,"DECISION", "TRUE   (Initial)");
			}
			return tryHandColorChangesRule(originalTableSituation, null, newTableSituation) != ValidationRuleResult.REJECTED;
		} else {
			List<Method> validationRuleList;
			// The street of the original, not of the candidate, picks the list; isFlop is tested
			// first, then isTurn, then isRiver.
			if (originalTableSituation.isFlop()) {
				validationRuleList = flopValidationRuleList;
			} else if (originalTableSituation.isTurn()) {
				validationRuleList = turnValidationRuleList;
			} else if (originalTableSituation.isRiver()) {
				validationRuleList = riverValidationRuleList;
			} else {
				return false;
			}
			try {
				ValidationRuleResult result;
				// Order decides: a rule earlier in the list overrides all later ones, so moving a
				// rule changes which feature dominates. Example: on the flop tryPocketPairRule
				// sits before tryHandShiftRule, so when the original has a pocket pair, a new
				// candidate keeping it beats a current one without it even with a larger hand
				// shift.
				for (Method validationRule : validationRuleList) {
					if (validationRule.getName().equals("tryHandColorChangesRule") && newTableSituation.getCardsLine().getHumanReadableCardLine().equals("[__345_78______]") && currentTableSituation.isTurn() && newTableSituation.getHandLine().getHumanReadableCardLine().equals("[___4___8______]")) {
						Logger.log(LogLevel.INFO,"DEBUG_TEST", "org: " + originalTableSituation.has3ofTheKind() + " curr: " + currentTableSituation.has3ofTheKind() + "  new: " + newTableSituation.has3ofTheKind());
					}
					// Rules are static, so the receiver is null, and the argument order original,
					// current, new must match every rule's parameter list. A StrategyException
					// thrown inside a rule arrives here wrapped in InvocationTargetException. The
					// catch below throws it on, so the card change fails.
					result = (ValidationRuleResult)validationRule.invoke(null, originalTableSituation, currentTableSituation, newTableSituation);
					if (result == ValidationRuleResult.ACCEPTED) {
						if (Main.prop.getProperty("full_cardchange_log", "false").equals("true")) {
							Logger.log(LogLevel.INFO,"DECISION", "TRUE   " + validationRule.getName());
						}
						return true;
					} else if (result == ValidationRuleResult.REJECTED) {
						if (Main.prop.getProperty("full_cardchange_log", "false").equals("true")) {
							Logger.log(LogLevel.INFO,"DECISION", "    FALSE   " + validationRule.getName());
						}
						return false;
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof StrategyException) {
					throw (StrategyException) e.getCause();
				}
				e.printStackTrace();
			}
		}
		// Reached when every rule returned NEXT_RULE or a reflective error was printed; the
		// current candidate stays, so among equally rated candidates the earlier one is kept.
		if (Main.prop.getProperty("full_cardchange_log", "false").equals("true")) {
			Logger.log(LogLevel.INFO,"DECISION", "    FALSE   (PASSED ALL RULES)");
		}
		return false;
	}
	
	private boolean validateHighPairChange(TableSituation tableSituation) {
		if (hadHighPair() && hasHighPair(tableSituation)) {
			return false;
		} else if (!hadHighPair() && !hasHighPair(tableSituation)) {
			return false;
		} else {
			return true;
		}
	}
			
	private Integer getHighestSolvedHandIndex(TableSituation tableSituation) {
		Card temp1 = tableSituation.getHandLine().getCardList().get(0);
		Card temp2 = tableSituation.getHandLine().getCardList().get(1);
		if (temp1.biggerThan(temp2, false)) {
			return temp1.getIntValue();
		} else {
			return temp2.getIntValue();
		}
	}
	
	private boolean hasHighPair(TableSituation tableSituation) {
		Integer highest_in_flop = 0;
		for (int i = 13; i >= 0; i--) {
			if (solvedFlop.getLine().get(i) == 1) {
				highest_in_flop = i;
				break;
			}
		}
		Integer highest_in_hand = getHighestSolvedHandIndex(tableSituation);
		if (highest_in_flop <= highest_in_hand-1) {
			return true;
		} else {
			return false;
		}
	}
			
	private boolean hadHighPair() {
		Integer highest_in_flop = 0;
		for (int i = 13; i >= 0; i--) {
			if (solvedFlop.getLine().get(i) == 1) {
				highest_in_flop = i;
				break;
			}
		}
		Integer highest_in_hand = 0;
		for (int i = 13; i >= 0; i--) {
			if (originalTableSituation.getHandLine().getLine().get(i) == 1) {
				highest_in_hand = i;
				break;
			}
		}
		if (highest_in_flop <= highest_in_hand) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sums the rank distances between the non-flop cards (as given by
	 * getCardsExceptFlopLineWithHandPair) of two situations, pairing the k-th set slot of the
	 * original with the k-th set slot of the solved line in ascending order. Example: original
	 * slots 3 and 7 against solved slots 4 and 9 give |4−3| + |9−7| = 3. Slot 0 is never read,
	 * only entries equal to 1 count, and an original slot with no solved slot left adds nothing.
	 */
	public static Integer getShift(TableSituation originalTableSituation, TableSituation solvedTableSituation) {
		Integer result = 0;

		List<Integer> original_except_flop = originalTableSituation.getCardsExceptFlopLineWithHandPair();
		List<Integer> solved_except_flop = solvedTableSituation.getCardsExceptFlopLineWithHandPair();

		int init_j = 1;
		// init_j moves past each solved slot once it is used, so every solved slot is paired at
		// most once and the pairs never cross.
		for (int i = 1; i <= 13; i++) {
			if (original_except_flop.get(i) == 1) {
				for (int j = init_j; j <= 13; j++) {
					if (solved_except_flop.get(j) == 1) {
						if (j > i) {
							result += (j - i);
						} else {
							result += (i - j);
						}
						init_j = j + 1;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Same ordered pairing as getShift, but over the two hand lines. Example: original hand slots
	 * 5 and 11 against solved hand slots 6 and 9 give |6−5| + |9−11| = 3.
	 */
	public static Integer getHandShift(TableSituation originalTableSituation, TableSituation solvedTableSituation) {
		Integer result = 0;

		List<Integer> original_hand_line = originalTableSituation.getHandLine().getLine();
		List<Integer> solved_hand_line = solvedTableSituation.getHandLine().getLine();

		int init_j = 1;
		for (int i = 1; i <= 13; i++) {
			if (original_hand_line.get(i) == 1) {
				for (int j = init_j; j <= 13; j++) {
					if (solved_hand_line.get(j) == 1) {
						if (j > i) {
							result += (j - i);
						} else {
							result += (i - j);
						}
						init_j = j + 1;
						break;
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Absolute difference between the int values of org_hand_2 from the original's hand-solver
	 * reference and the candidate's getHand2(); card_count_between stays 0, so nothing is
	 * subtracted. Example: int values 9 and 7 give 2.
	 */
	public static Integer getLowHandShift(TableSituation originalTableSituation, TableSituation solvedTableSituation) {
		Card original_low_hand = originalTableSituation.getHandSolverReference().org_hand_2;
		Card solved_low_hand = solvedTableSituation.getHand2();
		Integer card_count_between = 0;
		Integer result = Math.abs(original_low_hand.getIntValue() - solved_low_hand.getIntValue()) - card_count_between;

		return result;
	}

	/**
	 * Same computation as getLowHandShift, for org_hand_1 against the candidate's getHand1().
	 */
	public static Integer getTopHandShift(TableSituation originalTableSituation, TableSituation solvedTableSituation) {
		Card original_top_hand = originalTableSituation.getHandSolverReference().org_hand_1;
		Card solved_top_hand = solvedTableSituation.getHand1();
		Integer card_count_between = 0;
		Integer result = Math.abs(original_top_hand.getIntValue() - solved_top_hand.getIntValue()) - card_count_between;

		return result;
	}

	/**
	 * How far the original turn card (org_table_4) moves when the candidate's table map is
	 * applied, minus the board cards it passes. Line slots are int value minus 1, and only slots
	 * strictly between the two ends are counted on the candidate's table line. Example: int values
	 * 5 and 9 give slots 4 and 8; if exactly one of slots 5 to 7 is set, the shift is 4 − 1 = 3.
	 * Equal values give 0.
	 */
	public static Integer getTurnShift(TableSituation originalTableSituation, TableSituation solvedTableSituation) {
		Card original_turn = originalTableSituation.getHandSolverReference().org_table_4;
		Card solved_turn = original_turn.applyValueChangeMap(solvedTableSituation.getTableValueChangeMap());
		Integer card_count_between;
		// The smaller slot is passed first because getCardCountBetween only counts upward from its
		// first bound.
		if (original_turn.getIntValue() < solved_turn.getIntValue()) {
			card_count_between = getCardCountBetween(solvedTableSituation.getTableLine().getLine(), original_turn.getIntValue()-1 , solved_turn.getIntValue()-1);
		} else {
			card_count_between = getCardCountBetween(solvedTableSituation.getTableLine().getLine(), solved_turn.getIntValue()-1 , original_turn.getIntValue()-1);
		}
		Integer result = Math.abs(original_turn.getIntValue() - solved_turn.getIntValue()) - card_count_between;
		return result;
	}
	
	/**
	 * Same computation as getTurnShift, applied to org_table_5 instead of the turn card.
	 */
	public static Integer getRiverShift(TableSituation originalTableSituation, TableSituation solvedTableSituation) {
		Integer result = 0;
		Card original_river = originalTableSituation.getHandSolverReference().org_table_5;
		Card solved_river = original_river.applyValueChangeMap(solvedTableSituation.getTableValueChangeMap());
		Integer card_count_between;
		if (original_river.getIntValue() < solved_river.getIntValue()) {
			card_count_between = getCardCountBetween(solvedTableSituation.getTableLine().getLine(), original_river.getIntValue()-1 , solved_river.getIntValue()-1);
		} else {
			card_count_between = getCardCountBetween(solvedTableSituation.getTableLine().getLine(), solved_river.getIntValue()-1 , original_river.getIntValue()-1);
		}
		result = Math.abs(original_river.getIntValue() - solved_river.getIntValue()) - card_count_between;
		return result;
	}
	
	/**
	 * Counts slots with a positive entry strictly between from and to; when to is at most from + 1
	 * the loop body never runs and the result is 0.
	 */
	private static Integer getCardCountBetween(List<Integer> cards, Integer from, Integer to) {
		Integer result = 0;
		for (int i = from + 1; i < to; i++) {
			if (cards.get(i) > 0) {
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Counts slots 1 to 13 where line holds 1 and compared holds the same value; slot 0 is not
	 * compared.
	 */
	public static Integer samePositions(List<Integer> line, List<Integer> compared) {
		Integer result = 0;
		for (int i = 1; i <= 13; i++) {
			if (line.get(i) == 1 && line.get(i) == compared.get(i)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Same count restricted to slots 9 to 13, the five highest slots.
	 */
	public static Integer sameTopPositions(List<Integer> line, List<Integer> compared) {
		Integer result = 0;
		for (int i = 9; i <= 13; i++) {
			if (line.get(i) == 1 && line.get(i) == compared.get(i)) {
				result++;
			}
		}
		return result;
	}

	// Position of the highest paired card counted from the top of the table, or null without a pair.
	public static Integer getPairIndex(TableSituation tableSituation) {
		Integer highest_pair_card_index = null;
		Integer hand_1_index = tableSituation.getHandLine().getCardList().get(0).getIntValue() - 1;
		Integer hand_2_index = tableSituation.getHandLine().getCardList().get(1).getIntValue() - 1;
		List<Integer> cardList = tableSituation.getTableLine().getLine();
		// A pair exists when the hand is a pocket pair or either hand card's slot is set on the
		// table line. Two board-matching cards use the higher slot, one uses that card's slot, and
		// a pocket pair uses its own slot.
		if (hand_1_index == hand_2_index || cardList.get(hand_1_index) == 1 || cardList.get(hand_2_index) == 1)  {
			if (hand_1_index == hand_2_index) {
				highest_pair_card_index = hand_1_index;
			} else if (cardList.get(hand_1_index) == 1 && cardList.get(hand_2_index) == 1) {
				highest_pair_card_index = hand_1_index > hand_2_index ? hand_1_index : hand_2_index;
			} else if (cardList.get(hand_1_index) == 1) {
				highest_pair_card_index = hand_1_index;
			} else {
				highest_pair_card_index = hand_2_index;
			}
			Integer cards_from_front = 0;
			// Walks the table from slot 13 down, counting set slots, and stops at the first set
			// slot at or below the pair slot. Example: table slots 12, 9 and 5 with a hand card at
			// slot 9 return 2.
			for (int i = 13; i >= 0; i--) {
				if (tableSituation.getTableLine().getLine().get(i) == 1) {
					cards_from_front++;
					if (i <= highest_pair_card_index) {
						return cards_from_front;
					}
				} else if (hand_1_index == hand_2_index && i == highest_pair_card_index) {
					cards_from_front++;
					return cards_from_front;
				}
			}
			return cards_from_front;
		} else {
			return null;
		}
	}
	
	/**
	 * Position from the top of the table of the lower hand card, counted as in getPairIndex, but
	 * only when both hand cards pair the board; otherwise null. Example: table slots 12, 9 and 5
	 * with hand slots 9 and 5 return 3.
	 */
	public static Integer getSecondPairIndex(TableSituation tableSituation) {
		Integer hand_1_index = tableSituation.getHandLine().getCardList().get(0).getIntValue() - 1;
		Integer hand_2_index = tableSituation.getHandLine().getCardList().get(1).getIntValue() - 1;
		List<Integer> cardList = tableSituation.getTableLine().getLine();
		if (hasTwoCombinedPairs(tableSituation))  {
			Integer lowest_pair_card_index;
			if (hand_1_index < hand_2_index) {
				lowest_pair_card_index = hand_1_index;
			} else {
				lowest_pair_card_index = hand_2_index;
			}
			Integer cards_from_front = 0;
			for (int i = 13; i >= 0; i--) {
				if (tableSituation.getTableLine().getLine().get(i) == 1) {
					cards_from_front++;
					if (i <= lowest_pair_card_index) {
						return cards_from_front;
					}
				}
			}
			return cards_from_front;
		} else {
			return null;
		}
	}

	/**
	 * Counts table cards from the top down to and including the first one at or below the first
	 * hand card of the hand line; when none lies that low, the total number of table cards is
	 * returned. Example: table slots 12, 9 and 5 give 2 for hand slot 10, and 3 for both slot 5
	 * and slot 2.
	 */
	public static Integer getTopHandIndex(TableSituation tableSituation) {
		Integer hand_1_index = tableSituation.getHandLine().getCardList().get(0).getIntValue() - 1;
		Integer cards_from_front = 0;
		for (int i = 13; i >= 0; i--) {
			if (tableSituation.getTableLine().getLine().get(i) == 1) {
				cards_from_front++;
				if (i <= hand_1_index) {
					return cards_from_front;
				}
			}
		}
		return cards_from_front;
	}

	/**
	 * Same count as getTopHandIndex for the second card of the hand line.
	 */
	public static Integer getLowHandIndex(TableSituation tableSituation) {
		Integer hand_2_index = tableSituation.getHandLine().getCardList().get(1).getIntValue() - 1;
		Integer cards_from_front = 0;
		for (int i = 13; i >= 0; i--) {
			if (tableSituation.getTableLine().getLine().get(i) == 1) {
				cards_from_front++;
				if (i <= hand_2_index) {
					return cards_from_front;
				}
			}
		}
		return cards_from_front;
	}

	/**
	 * True when either hand card's slot holds a positive entry on the table line.
	 */
	public static Boolean hasCombinedPair(TableSituation tableSituation) {
		Integer hand_1_index = tableSituation.getHandLine().getCardList().get(0).getIntValue() - 1;
		Integer hand_2_index = tableSituation.getHandLine().getCardList().get(1).getIntValue() - 1;
		List<Integer> cardList = tableSituation.getTableLine().getLine();
		return (cardList.get(hand_1_index) > 0 || cardList.get(hand_2_index) > 0);
	}
	
	/**
	 * True only when both hand card slots are set on the table line; a pocket pair whose rank is
	 * on the board passes both lookups.
	 */
	public static Boolean hasTwoCombinedPairs(TableSituation tableSituation) {
		Integer hand_1_index = tableSituation.getHandLine().getCardList().get(0).getIntValue() - 1;
		Integer hand_2_index = tableSituation.getHandLine().getCardList().get(1).getIntValue() - 1;
		List<Integer> cardList = tableSituation.getTableLine().getLine();
		return (cardList.get(hand_1_index) > 0 && cardList.get(hand_2_index) > 0);
	}

	/**
	 * True when some slot holds more than one card on the table count line and a hand card's int
	 * value equals that slot plus 1. Slot 0 is not checked, and a pocket pair matching a single
	 * board card is not counted here.
	 */
	public static Boolean has3ofTheKind(TableSituation tableSituation) {
		for (int i = 13; i > 0; i--) {
			if (tableSituation.getTableLine().getCountLine().get(i) > 1 && (tableSituation.getHandLine().getCardList().get(0).getIntValue() == i+1 || tableSituation.getHandLine().getCardList().get(1).getIntValue() == i+1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first hand card if its rank is on the table, else the second, else null; with
	 * both on the board the first is returned, and getChangeMapList then builds the pair maps for
	 * that card.
	 */
	public static Card getCombinedPairCard(TableSituation tableSituation) {
		Integer hand_1_index = tableSituation.getHandLine().getCardList().get(0).getIntValue() - 1;
		Integer hand_2_index = tableSituation.getHandLine().getCardList().get(1).getIntValue() - 1;
		List<Integer> cardList = tableSituation.getTableLine().getLine();
		if (cardList.get(hand_1_index) > 0) {
			return tableSituation.getHandLine().getCardList().get(0);
		} else if (cardList.get(hand_2_index) > 0) {
			return tableSituation.getHandLine().getCardList().get(1);
		} else {
			return null;
		}
	}

	/**
	 * Uses getHand2() rather than the hand line's card list, reading its slot (int value minus 1)
	 * on the table line.
	 */
	public static Boolean hasLowHandPair(TableSituation tableSituation) {
		List<Integer> cardList = tableSituation.getTableLine().getLine();
		return cardList.get(tableSituation.getHand2().getIntValue() - 1) > 0;
	}

	/**
	 * Same test as hasLowHandPair, using getHand1().
	 */
	public static Boolean hasTopHandPair(TableSituation tableSituation) {
		List<Integer> cardList = tableSituation.getTableLine().getLine();
		return cardList.get(tableSituation.getHand1().getIntValue() - 1) > 0;
	}

	/**
	 * Unlike getTopHandIndex, it walks the full cards line rather than the table line and stops at
	 * the higher of the two hand cards.
	 */
	public static Integer getHighCardIndex(TableSituation tableSituation) {
		Integer hand_1_index = tableSituation.getHandLine().getCardList().get(0).getIntValue() - 1;
		Integer hand_2_index = tableSituation.getHandLine().getCardList().get(1).getIntValue() - 1;
		Integer highest_hand_card_index = hand_1_index > hand_2_index ? hand_1_index : hand_2_index;
		Integer cards_from_front = 0;
		for (int i = 13; i >= 0; i--) {
			if (tableSituation.getCardsLine().getLine().get(i) == 1) {
				cards_from_front++;
				if (i <= highest_hand_card_index) {
					return cards_from_front;
				}
			}
		}
		return cards_from_front;
	}
	
	/**
	 * Holds the three lists getChangeMapList builds: the except-flop table maps, never null, and
	 * up to two lists of single-entry hand maps, which stay null when the original hand does not
	 * pair the board.
	 */
	private class ChangeMapListPair {
		private List<Map<String, String>> exceptFlopTableChangeMapList = null;
		private List<Map<String, String>> extraHandChangeMapList = null;
		private List<Map<String, String>> extraSecondHandChangeMapList = null;
		
		public ChangeMapListPair(List<Map<String, String>> exceptFlopTableChangeMapList, List<Map<String, String>> extraHandChangeMapList, List<Map<String, String>> extraSecondHandChangeMapList) {
			this.exceptFlopTableChangeMapList = exceptFlopTableChangeMapList;
			this.extraHandChangeMapList  = extraHandChangeMapList;
			this.extraSecondHandChangeMapList = extraSecondHandChangeMapList;
		}
		
		public List<Map<String, String>> getExceptFlopTableChangeMapList() {
			return exceptFlopTableChangeMapList;
		}
		
		public List<Map<String, String>> getExtraHandChangeMapList() {
			return extraHandChangeMapList;
		}
		
		public List<Map<String, String>> getExtraSecondHandChangeMapList() {
			return extraSecondHandChangeMapList;
		}
	}
	
	/**
	 * Null until a candidate has been taken; check hasResult() first.
	 */
	public TableSituation getFinalTableSituation() {
		return currentTableSituation;
	}
	
	/**
	 * This getter and getFinalHandChangeMap dereference currentTableSituation, so they throw
	 * NullPointerException unless hasResult() is true.
	 */
	public Map<String, String> getFinalTableChangeMap() {
		return currentTableSituation.getTableValueChangeMap();
	}
	
	public Map<String, String> getFinalHandChangeMap() {
		return currentTableSituation.getHandValueChangeMap();
	}
	
	/**
	 * Builds the candidate maps for one card line. The table maps send each original non-flop card
	 * to a distinct non-flop card of the line. The hand lists depend on how the original hand
	 * pairs the board: one board-matching card gives one list for that card, two with
	 * hasPairInHands() give one list for the first hand card, and two without it give a list for
	 * each hand card.
	 */
	public ChangeMapListPair getChangeMapList(List<Integer> card_list) {
		List<Map<String, String>> result_except_flop_table_value_change_map_list = new ArrayList<Map<String, String>>();
		List<Map<String, String>> result_extra_hand_value_change_map_list = null;
		List<Map<String, String>> result_extra_hand_value_change_map_list_2 = null;
		List<Integer> original_except_flop = originalTableSituation.getCardsExceptFlopLine();
		// The target slots are the line's cards minus those on the solved flop, as computed by
		// CardLine.diff.
		List<Integer> solved_except_flop = CardLine.diff(card_list, solvedFlop.getLine());
		// The recursion starts from a null map and fills the result list in place.
		getChangeMapRecursive(result_except_flop_table_value_change_map_list, null, original_except_flop, solved_except_flop, 0);
		// When the original hand does not pair the board, both hand lists stay null and tryNewLine
		// reuses each table map as the hand map.
		if (originalTableSituation.hasCombinedPair() && !originalTableSituation.hasTwoCombinedPairs()) {
			result_extra_hand_value_change_map_list = getPairChangeMapList(card_list, getCombinedPairCard(originalTableSituation));
		} else if (originalTableSituation.hasTwoCombinedPairs() && originalTableSituation.hasPairInHands()) {
			result_extra_hand_value_change_map_list = getPairChangeMapList(card_list, getCombinedPairCard(originalTableSituation));
		} else if (originalTableSituation.hasTwoCombinedPairs()) {
			result_extra_hand_value_change_map_list = getPairChangeMapList(card_list, originalTableSituation.getHandLine().getCardList().get(0));
			result_extra_hand_value_change_map_list_2 = getPairChangeMapList(card_list, originalTableSituation.getHandLine().getCardList().get(1));
		}
		return new ChangeMapListPair(result_except_flop_table_value_change_map_list, result_extra_hand_value_change_map_list, result_extra_hand_value_change_map_list_2);
	}
	
	/**
	 * One single-entry map per set slot 1 to 13 of the line, each sending the hand card's value to
	 * Card.getValue(i + 1) for that slot. Example: a line with slots 3 and 9 set gives two maps
	 * for the same hand card. Slot 0 is skipped, and an empty result is treated by tryNewLine like
	 * no list at all.
	 */
	private List<Map<String, String>> getPairChangeMapList(List<Integer> card_list, Card handCardInPair) {
		List<Map<String, String>> result = new ArrayList<>();
		for (int i = 1; i <= 13; i++) {
			if (card_list.get(i) > 0) {
				Map<String, String> temp_map = new HashMap<>();
				temp_map.put(handCardInPair.value, Card.getValue(i+1));
				result.add(temp_map);
			}
		}
		return result;
	}
	
	// Builds every distinct mapping of the remaining original cards onto the remaining solved cards.
	public void getChangeMapRecursive(List<Map<String, String>> result_value_change_map_list, Map<String, String> current_value_change_map, List<Integer> original_except_flop, List<Integer> solved_except_flop, Integer index) {
		// Stays true only when no original slot is set. If original slots remain but no solved
		// slot does, the branch ends without a leaf, so an original with more non-flop cards than
		// the line yields no map; surplus solved slots are simply left unused.
		boolean noChangesFound = true;
		for (int i = 1; i <= 13; i++) {
			if (original_except_flop.get(i) == 1) {
				noChangesFound = false;
				for (int j = 1; j <= 13; j++) {
					if (solved_except_flop.get(j) == 1) {
						Map<String, String> temp_value_change_map;
						if (current_value_change_map != null) {
							// A TreeMap keeps its keys sorted, so the same mapping reached in a
							// different order prints the same toString, which the duplicate check
							// below compares.
							temp_value_change_map = new TreeMap<String, String>(current_value_change_map);
						} else {
							temp_value_change_map = new TreeMap<String, String>();
						}
						temp_value_change_map.put(Card.getValue(i+1), Card.getValue(j+1));
						List<Integer> temp_original_except_flop = new ArrayList<Integer>(original_except_flop);
						List<Integer> temp_solved_except_flop = new ArrayList<Integer>(solved_except_flop);
						temp_original_except_flop.set(i, 0);
						temp_solved_except_flop.set(j, 0);
						getChangeMapRecursive(result_value_change_map_list, temp_value_change_map, temp_original_except_flop, temp_solved_except_flop, index+1);
						noChangesFound = false;
					}
				}
			}
		}
		// When nothing is set on the very first call, the null starting map itself is what gets
		// added.
		if (noChangesFound) {
			Boolean already_exist = false;
			// The duplicate check scans the whole list by string, so its cost grows with the
			// number of maps already collected.
			for (Map<String, String> change_map : result_value_change_map_list) {
				if (change_map.toString().equals(current_value_change_map.toString())) {
					already_exist = true;
					break;
				}
			}
			if (!already_exist) {
				result_value_change_map_list.add(current_value_change_map);
			}
		}
	}
	
	/**
	 * The smaller getTurnShiftFromOriginal() wins; equal shifts pass the decision on. Example:
	 * current 2, new 1 gives ACCEPTED.
	 */
	protected static ValidationRuleResult tryTurnShiftRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
			if (newTableSituation.getTurnShiftFromOriginal() == currentTableSituation.getTurnShiftFromOriginal()) {
				return ValidationRuleResult.NEXT_RULE;
			
			} else if (newTableSituation.getTurnShiftFromOriginal() > currentTableSituation.getTurnShiftFromOriginal()) {
				return ValidationRuleResult.REJECTED;
			} else {
				return ValidationRuleResult.ACCEPTED;
			}
	}
	
	/**
	 * Same preference as tryTurnShiftRule, applied to getRiverShiftFromOriginal().
	 */
	protected static ValidationRuleResult tryRiverShiftRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
			if (newTableSituation.getRiverShiftFromOriginal() == currentTableSituation.getRiverShiftFromOriginal()) {
				return ValidationRuleResult.NEXT_RULE;
			
			} else if (newTableSituation.getRiverShiftFromOriginal() < currentTableSituation.getRiverShiftFromOriginal()) {
				return ValidationRuleResult.ACCEPTED;
			} else {
				return ValidationRuleResult.REJECTED;
			}
	}

	/**
	 * Active only when the original has no straight on the table and its
	 * getTableStraightCountWithOne() is 0; then a candidate that also has 0 beats one that does
	 * not, and any other mix passes on. Example: current 1, new 0 gives ACCEPTED.
	 */
	protected static ValidationRuleResult tryTableWith1StraightCount0Rule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.hasStraightOnTable()) {
			return ValidationRuleResult.NEXT_RULE;
		}
		if (originalTableSituation.getTableStraightCountWithOne() == 0) {
			if (currentTableSituation.getTableStraightCountWithOne() == 0) {
				if (newTableSituation.getTableStraightCountWithOne() == 0) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getTableStraightCountWithOne() == 0) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
	
	/**
	 * Same scheme as tryTableWith1StraightCount0Rule, applied to getTableStraightCountWithTwo().
	 */
	protected static ValidationRuleResult tryTableWith2StraightCount0Rule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.hasStraightOnTable()) {
			return ValidationRuleResult.NEXT_RULE;
		}
		if (originalTableSituation.getTableStraightCountWithTwo() == 0) {
			if (currentTableSituation.getTableStraightCountWithTwo() == 0) {
				if (newTableSituation.getTableStraightCountWithTwo() == 0) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getTableStraightCountWithTwo() == 0) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}

	/**
	 * Counts above 2 throw, and tryRules throws the exception on, so the card change fails.
	 */
	protected static ValidationRuleResult tryTableWith1StraightCount2Rule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.hasStraightOnTable()) {
			return ValidationRuleResult.NEXT_RULE;
		}
		// The check reads only the original, so with a count of 3 or more every comparison
		// reaching this rule throws, whatever the candidates hold; tryTableWith1StraightCount0Rule
		// before it passes such originals on, so only an earlier deciding rule avoids the
		// exception.
		if (originalTableSituation.getTableStraightCountWithOne() > 2) {
			throw new StrategyException("Too many possible straights in tryTableWith1StraightCount2Rule -> " + originalTableSituation.getTableStraightCountWithOne());
		}
		if (originalTableSituation.getTableStraightCountWithOne() == 2) {
			if (currentTableSituation.getTableStraightCountWithOne() == 2) {
				if (newTableSituation.getTableStraightCountWithOne() == 2) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getTableStraightCountWithOne() == 2) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}

	/**
	 * Same scheme for an original count of exactly 1, with the same exception above 2; in both
	 * lists it runs after the Count2 rule, which throws first for those originals.
	 */
	protected static ValidationRuleResult tryTableWith1StraightCount1Rule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.hasStraightOnTable()) {
			return ValidationRuleResult.NEXT_RULE;
		}
		if (originalTableSituation.getTableStraightCountWithOne() > 2) {
			throw new StrategyException("Too many possible straights in tryTableWith1StraightCount1Rule -> " + originalTableSituation.getTableStraightCountWithOne());
		}
		if (originalTableSituation.getTableStraightCountWithOne() == 1) {
			if (currentTableSituation.getTableStraightCountWithOne() == 1) {
				if (newTableSituation.getTableStraightCountWithOne() == 1) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getTableStraightCountWithOne() == 1) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}

	/**
	 * Active only when the original's getTableStraightCountWithOne() is 0; there is no
	 * board-straight check here. Throws when the two-card count exceeds 3, and otherwise prefers
	 * candidates whose two-card count is 3 when the original's is 3.
	 */
	protected static ValidationRuleResult tryTableWith2StraightCount3Rule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.getTableStraightCountWithOne() > 0) {
			return ValidationRuleResult.NEXT_RULE;
		}
		if (originalTableSituation.getTableStraightCountWithTwo() > 3) {
			throw new StrategyException("Too many possible straights in tryTableWith2StraightCount3Rule -> " + originalTableSituation.getTableStraightCountWithTwo());
		}
		if (originalTableSituation.getTableStraightCountWithTwo() == 3) {
			if (currentTableSituation.getTableStraightCountWithTwo() == 3) {
				if (newTableSituation.getTableStraightCountWithTwo() == 3) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getTableStraightCountWithTwo() == 3) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}

	/**
	 * Same scheme as tryTableWith2StraightCount3Rule for an original two-card count of exactly 2.
	 */
	protected static ValidationRuleResult tryTableWith2StraightCount2Rule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.getTableStraightCountWithOne() > 0) {
			return ValidationRuleResult.NEXT_RULE;
		}
		if (originalTableSituation.getTableStraightCountWithTwo() > 3) {
			throw new StrategyException("Too many possible straights in tryTableWith2StraightCount2Rule -> " + originalTableSituation.getTableStraightCountWithTwo());
		}
		if (originalTableSituation.getTableStraightCountWithTwo() == 2) {
			if (currentTableSituation.getTableStraightCountWithTwo() == 2) {
				if (newTableSituation.getTableStraightCountWithTwo() == 2) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getTableStraightCountWithTwo() == 2) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}

	/**
	 * Same scheme as tryTableWith2StraightCount3Rule for an original two-card count of exactly 1.
	 */
	protected static ValidationRuleResult tryTableWith2StraightCount1Rule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.getTableStraightCountWithOne() > 0) {
			return ValidationRuleResult.NEXT_RULE;
		}
		if (originalTableSituation.getTableStraightCountWithTwo() > 3) {
			throw new StrategyException("Too many possible straights in tryTableWith2StraightCount1Rule -> " + originalTableSituation.getTableStraightCountWithTwo());
		}
		if (originalTableSituation.getTableStraightCountWithTwo() == 1) {
			if (currentTableSituation.getTableStraightCountWithTwo() == 1) {
				if (newTableSituation.getTableStraightCountWithTwo() == 1) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getTableStraightCountWithTwo() == 1) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}

	/**
	 * Looser than the exact-count rules: candidates inside a band around the original's two-card
	 * count beat those outside it. Bands: original 1 allows 1 to 2, 2 allows 1 to 3, 3 allows 2 to
	 * 3. Example: original 2, current 0, new 3 gives ACCEPTED; original 2, current 2, new 4 gives
	 * REJECTED. Larger originals pass on, but tryTableWith2StraightCount3Rule earlier in the lists
	 * already throws for them.
	 */
	protected static ValidationRuleResult tryTableWith2StraightCountMaxShift1Rule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.getTableStraightCountWithOne() > 0) {
			return ValidationRuleResult.NEXT_RULE;
		}
		if (originalTableSituation.getTableStraightCountWithTwo() > 0) {
			if (originalTableSituation.getTableStraightCountWithTwo() == 1) {
				if (currentTableSituation.getTableStraightCountWithTwo() >= 1 && currentTableSituation.getTableStraightCountWithTwo() <= 2) {
					if (newTableSituation.getTableStraightCountWithTwo() >= 1 && newTableSituation.getTableStraightCountWithTwo() <= 2) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (newTableSituation.getTableStraightCountWithTwo() >= 1 && newTableSituation.getTableStraightCountWithTwo() <= 2) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			} else if (originalTableSituation.getTableStraightCountWithTwo() == 2) {
				if (currentTableSituation.getTableStraightCountWithTwo() >= 1 && currentTableSituation.getTableStraightCountWithTwo() <= 3) {
					if (newTableSituation.getTableStraightCountWithTwo() >= 1 && newTableSituation.getTableStraightCountWithTwo() <= 3) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (newTableSituation.getTableStraightCountWithTwo() >= 1 && newTableSituation.getTableStraightCountWithTwo() <= 3) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			} else if (originalTableSituation.getTableStraightCountWithTwo() == 3) {
				if (currentTableSituation.getTableStraightCountWithTwo() >= 2 && currentTableSituation.getTableStraightCountWithTwo() <= 3) {
					if (newTableSituation.getTableStraightCountWithTwo() >= 2 && newTableSituation.getTableStraightCountWithTwo() <= 3) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (newTableSituation.getTableStraightCountWithTwo() >= 2 && newTableSituation.getTableStraightCountWithTwo() <= 3) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			} else {
				return ValidationRuleResult.NEXT_RULE;
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}

	/**
	 * Applies each candidate's hand map to the original hand cards (org_hand_1, org_hand_2) and
	 * prefers the candidate whose result equals final_hand_1 and final_hand_2 of the hand-solver
	 * reference. Equal results pass on, and so does the case where neither matches.
	 */
	protected static ValidationRuleResult tryTurnHandDidNotChange(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
			Card original_hand_1 = originalTableSituation.getHandSolverReference().org_hand_1;
			Card original_hand_2 = originalTableSituation.getHandSolverReference().org_hand_2;
			Card solved_turn_hand_1 = originalTableSituation.getHandSolverReference().final_hand_1;
			Card solved_turn_hand_2 = originalTableSituation.getHandSolverReference().final_hand_2;
			
			Card current_solved_hand_1_temp = original_hand_1.applyValueChangeMap(currentTableSituation.getHandValueChangeMap());
			Card current_solved_hand_2_temp = original_hand_2.applyValueChangeMap(currentTableSituation.getHandValueChangeMap());
			
			// Ordering each result high/low with biggerThan makes the comparison independent of
			// which original card maps to which value.
			Card current_solved_hand_1 = current_solved_hand_1_temp.biggerThan(current_solved_hand_2_temp, false) ? current_solved_hand_1_temp : current_solved_hand_2_temp;
			Card current_solved_hand_2 = current_solved_hand_1_temp.biggerThan(current_solved_hand_2_temp, false) ? current_solved_hand_2_temp : current_solved_hand_1_temp;
			
			Card new_solved_hand_1_temp = original_hand_1.applyValueChangeMap(newTableSituation.getHandValueChangeMap());
			Card new_solved_hand_2_temp = original_hand_2.applyValueChangeMap(newTableSituation.getHandValueChangeMap());
			
			Card new_solved_hand_1 = new_solved_hand_1_temp.biggerThan(new_solved_hand_2_temp, false) ? new_solved_hand_1_temp : new_solved_hand_2_temp;
			Card new_solved_hand_2 = new_solved_hand_1_temp.biggerThan(new_solved_hand_2_temp, false) ? new_solved_hand_2_temp : new_solved_hand_1_temp;
			
			if (current_solved_hand_1.value.equals(new_solved_hand_1.value) && current_solved_hand_2.value.equals(new_solved_hand_2.value)) {
				return ValidationRuleResult.NEXT_RULE;
			} else if (new_solved_hand_1.value.equals(solved_turn_hand_1.value) && new_solved_hand_2.value.equals(solved_turn_hand_2.value)) {
				return ValidationRuleResult.ACCEPTED;
			} else if (current_solved_hand_1.value.equals(solved_turn_hand_1.value) && current_solved_hand_2.value.equals(solved_turn_hand_2.value)) {
				return ValidationRuleResult.REJECTED;
			} else {
				return ValidationRuleResult.NEXT_RULE;
			}
	}

	/**
	 * Maps org_table_4 through each candidate's table map and prefers the one landing on
	 * final_table_4. Example: current lands on it and new does not, REJECTED; the reverse,
	 * ACCEPTED; equal results pass on.
	 */
	protected static ValidationRuleResult tryTurnDidNotChange(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		Card original_turn = originalTableSituation.getHandSolverReference().org_table_4;
		Card previous_solved_turn = originalTableSituation.getHandSolverReference().final_table_4;
		Card current_solved_turn = original_turn.applyValueChangeMap(currentTableSituation.getTableValueChangeMap());
		Card new_solved_turn = original_turn.applyValueChangeMap(newTableSituation.getTableValueChangeMap());
		if (current_solved_turn.value.equals(new_solved_turn.value)) {
			return ValidationRuleResult.NEXT_RULE;
		} else if (previous_solved_turn.value.equals(new_solved_turn.value)) {
			if (previous_solved_turn.value.equals(current_solved_turn.value)) {
				return ValidationRuleResult.NEXT_RULE;
			} else {
				return ValidationRuleResult.ACCEPTED;
			}
		} else if (previous_solved_turn.value.equals(current_solved_turn.value)) {
			return ValidationRuleResult.REJECTED;
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
	
	/**
	 * A candidate whose hasFlushDraw() equals the original's beats one whose does not; when both
	 * candidates agree with each other the rule passes on. Example: original without a draw,
	 * current with one, new without gives ACCEPTED.
	 */
	protected static ValidationRuleResult tryFlushDrawRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.hasFlushDraw()) {
			if (currentTableSituation.hasFlushDraw()) {
				if (newTableSituation.hasFlushDraw()) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.hasFlushDraw()) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			if (currentTableSituation.hasFlushDraw()) {
				if (newTableSituation.hasFlushDraw()) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.ACCEPTED;
				}
			} else {
				if (newTableSituation.hasFlushDraw()) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
	}
	
	/**
	 * Judges the suits of the candidate hand and can change them: the candidate's hand card types
	 * may be swapped in place before any decision. In the lists it runs only when every earlier
	 * rule passes, so a candidate accepted by an earlier rule skips these adjustments. It never
	 * returns ACCEPTED.
	 */
	protected static ValidationRuleResult tryHandColorChangesRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (newTableSituation.getTableLine().getHumanReadableCardLine().equals("[__3_5_7____QK_]") && originalTableSituation.isRiver()) {
			if (newTableSituation.getHandLine().getHumanReadableCardLine().equals("[____56________]")) {
				int debug = 1;
			}
		}
		// Two cards of one value cannot share a suit, so when the original hand is suited a
		// candidate pocket pair is rejected.
		if (newTableSituation.getHand1().value.equals(newTableSituation.getHand2().value) && originalTableSituation.getHand1().type.equals(originalTableSituation.getHand2().type)) {
			return ValidationRuleResult.REJECTED;
		}
		// When both hand cards match a table card and their types differ, the types are exchanged
		// on the candidate's own Card objects before the checks below.
		if (newTableSituation.matchesAnyOnTable(newTableSituation.getHand1()) && newTableSituation.matchesAnyOnTable(newTableSituation.getHand2()) && !newTableSituation.getHand1().type.equals(newTableSituation.getHand2().type)) {
			String current_hand_1_type = newTableSituation.getHand1().type;
			String current_hand_2_type = newTableSituation.getHand2().type;
			newTableSituation.getHand1().type = current_hand_2_type;
			newTableSituation.getHand2().type = current_hand_1_type;
		}
		// findSuitableHand receives which cards match, whether the original was suited, whether it
		// has a flush, and 1; a false result rejects the candidate, a true one passes on.
		if (newTableSituation.matchesAnyOnTable(newTableSituation.getHand1()) || newTableSituation.matchesAnyOnTable(newTableSituation.getHand2())) {
			if (!newTableSituation.findSuitableHand(newTableSituation.matchesAnyOnTable(newTableSituation.getHand1()), newTableSituation.matchesAnyOnTable(newTableSituation.getHand2()), originalTableSituation.getHand1().type.equals(originalTableSituation.getHand2().type), originalTableSituation.hasFlush(), 1)) {
				return ValidationRuleResult.REJECTED;
			}
		} else {
			// With no match the candidate must copy the original's suitedness: suited needs suited
			// and offsuit needs offsuit; anything else is rejected.
			if (originalTableSituation.getHand1().type.equals(originalTableSituation.getHand2().type)) {
				if (newTableSituation.getHand1().type.equals(newTableSituation.getHand2().type)) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getHand1().type.equals(newTableSituation.getHand2().type)) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
		return ValidationRuleResult.NEXT_RULE;
	}
	
	/**
	 * Prefers a candidate whose getHighCardIndex() equals the original's; a new index below the
	 * original's is rejected, a higher one passes on. Example: original 2, current 2, new 3 gives
	 * REJECTED; original 2, current 4, new 1 also gives REJECTED because 1 is lower.
	 */
	protected static ValidationRuleResult tryHighCardIndexRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (currentTableSituation.getHighCardIndex() == newTableSituation.getHighCardIndex()) {
			return ValidationRuleResult.NEXT_RULE;
		} else if (currentTableSituation.getHighCardIndex() == originalTableSituation.getHighCardIndex()) {
			return ValidationRuleResult.REJECTED;
		} else if (newTableSituation.getHighCardIndex() == originalTableSituation.getHighCardIndex()) {
			return ValidationRuleResult.ACCEPTED;
		} else if (newTableSituation.getHighCardIndex() < originalTableSituation.getHighCardIndex()) {
			return ValidationRuleResult.REJECTED;
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
	
	/**
	 * With an original two-card board straight count above 0, candidates having a count beat those
	 * without, and among two that have one the count equal to the original's wins. With an
	 * original count of 0, a count of 0 wins and, among positive counts, the smaller. Example:
	 * original 0, current 2, new 1 gives ACCEPTED.
	 */
	protected static ValidationRuleResult tryVillainStraightWithTwoRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.getTableStraightCountWithTwo() > 0) {
			if (currentTableSituation.getTableStraightCountWithTwo() > 0 && newTableSituation.getTableStraightCountWithTwo() > 0) {
				if (originalTableSituation.getTableStraightCountWithTwo() == currentTableSituation.getTableStraightCountWithTwo()) {
					if (currentTableSituation.getTableStraightCountWithTwo() == newTableSituation.getTableStraightCountWithTwo()) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (originalTableSituation.getTableStraightCountWithTwo() == newTableSituation.getTableStraightCountWithTwo()) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			} else if (currentTableSituation.getTableStraightCountWithTwo() > 0 && newTableSituation.getTableStraightCountWithTwo() == 0) {
				return ValidationRuleResult.REJECTED;
			} else if (currentTableSituation.getTableStraightCountWithTwo() == 0 && newTableSituation.getTableStraightCountWithTwo() > 0) {
				return ValidationRuleResult.ACCEPTED;
			} else if (currentTableSituation.getTableStraightCountWithTwo() == 0 && newTableSituation.getTableStraightCountWithTwo() == 0) {
				return ValidationRuleResult.NEXT_RULE;
			}
		} else {
			if (currentTableSituation.getTableStraightCountWithTwo() > 0 && newTableSituation.getTableStraightCountWithTwo() > 0) {
				if (currentTableSituation.getTableStraightCountWithTwo() > newTableSituation.getTableStraightCountWithTwo()) {
					return ValidationRuleResult.ACCEPTED;
				} else if (currentTableSituation.getTableStraightCountWithTwo() < newTableSituation.getTableStraightCountWithTwo()) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			} else if (currentTableSituation.getTableStraightCountWithTwo() > 0 && newTableSituation.getTableStraightCountWithTwo() == 0) {
				return ValidationRuleResult.ACCEPTED;
			} else if (currentTableSituation.getTableStraightCountWithTwo() == 0 && newTableSituation.getTableStraightCountWithTwo() > 0) {
				return ValidationRuleResult.REJECTED;
			} else if (currentTableSituation.getTableStraightCountWithTwo() == 0 && newTableSituation.getTableStraightCountWithTwo() == 0) {
				return ValidationRuleResult.NEXT_RULE;
			}
		}
		return ValidationRuleResult.NEXT_RULE;
	}

	/**
	 * Same scheme as tryVillainStraightWithTwoRule, applied to getTableStraightCountWithOne().
	 */
	protected static ValidationRuleResult tryVillainStraightWithOneRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.getTableStraightCountWithOne() > 0) {
			if (currentTableSituation.getTableStraightCountWithOne() > 0 && newTableSituation.getTableStraightCountWithOne() > 0) {
				if (originalTableSituation.getTableStraightCountWithOne() == currentTableSituation.getTableStraightCountWithOne()) {
					if (currentTableSituation.getTableStraightCountWithOne() == newTableSituation.getTableStraightCountWithOne()) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (originalTableSituation.getTableStraightCountWithOne() == newTableSituation.getTableStraightCountWithOne()) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			} else if (currentTableSituation.getTableStraightCountWithOne() > 0 && newTableSituation.getTableStraightCountWithOne() == 0) {
				return ValidationRuleResult.REJECTED;
			} else if (currentTableSituation.getTableStraightCountWithOne() == 0 && newTableSituation.getTableStraightCountWithOne() > 0) {
				return ValidationRuleResult.ACCEPTED;
			} else if (currentTableSituation.getTableStraightCountWithOne() == 0 && newTableSituation.getTableStraightCountWithOne() == 0) {
				return ValidationRuleResult.NEXT_RULE;
			}
		} else {
			if (currentTableSituation.getTableStraightCountWithOne() > 0 && newTableSituation.getTableStraightCountWithOne() > 0) {
				if (currentTableSituation.getTableStraightCountWithOne() > newTableSituation.getTableStraightCountWithOne()) {
					return ValidationRuleResult.ACCEPTED;
				} else if (currentTableSituation.getTableStraightCountWithOne() < newTableSituation.getTableStraightCountWithOne()) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			} else if (currentTableSituation.getTableStraightCountWithOne() > 0 && newTableSituation.getTableStraightCountWithOne() == 0) {
				return ValidationRuleResult.ACCEPTED;
			} else if (currentTableSituation.getTableStraightCountWithOne() == 0 && newTableSituation.getTableStraightCountWithOne() > 0) {
				return ValidationRuleResult.REJECTED;
			} else if (currentTableSituation.getTableStraightCountWithOne() == 0 && newTableSituation.getTableStraightCountWithOne() == 0) {
				return ValidationRuleResult.NEXT_RULE;
			}
		}
		return ValidationRuleResult.NEXT_RULE;
	}
	
	/**
	 * Same scheme on getHandStraightCountWithTwo(), but passes on whenever the original already
	 * has a getHandStraightCountWithOne() above 0.
	 */
	protected static ValidationRuleResult tryHandStraightWithTwoRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) throws StrategyException {
		if (originalTableSituation.getHandStraightCountWithOne() > 0) {
			return ValidationRuleResult.NEXT_RULE;
		} else {
			if (originalTableSituation.getHandStraightCountWithTwo() > 0) {
				if (currentTableSituation.getHandStraightCountWithTwo() > 0 && newTableSituation.getHandStraightCountWithTwo() > 0) {
					if (originalTableSituation.getHandStraightCountWithTwo() == currentTableSituation.getHandStraightCountWithTwo()) {
						if (currentTableSituation.getHandStraightCountWithTwo() == newTableSituation.getHandStraightCountWithTwo()) {
							return ValidationRuleResult.NEXT_RULE;
						} else {
							return ValidationRuleResult.REJECTED;
						}
					} else {
						if (originalTableSituation.getHandStraightCountWithTwo() == newTableSituation.getHandStraightCountWithTwo()) {
							return ValidationRuleResult.ACCEPTED;
						} else {
							return ValidationRuleResult.NEXT_RULE;
						}
					}
				} else if (currentTableSituation.getHandStraightCountWithTwo() > 0 && newTableSituation.getHandStraightCountWithTwo() == 0) {
					return ValidationRuleResult.REJECTED;
				} else if (currentTableSituation.getHandStraightCountWithTwo() == 0 && newTableSituation.getHandStraightCountWithTwo() > 0) {
					return ValidationRuleResult.ACCEPTED;
				} else if (currentTableSituation.getHandStraightCountWithTwo() == 0 && newTableSituation.getHandStraightCountWithTwo() == 0) {
					return ValidationRuleResult.NEXT_RULE;
				}
			} else {
				if (currentTableSituation.getHandStraightCountWithTwo() > 0 && newTableSituation.getHandStraightCountWithTwo() > 0) {
					if (currentTableSituation.getHandStraightCountWithTwo() > newTableSituation.getHandStraightCountWithTwo()) {
						return ValidationRuleResult.ACCEPTED;
					} else if (currentTableSituation.getHandStraightCountWithTwo() < newTableSituation.getHandStraightCountWithTwo()) {
						return ValidationRuleResult.REJECTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				} else if (currentTableSituation.getHandStraightCountWithTwo() > 0 && newTableSituation.getHandStraightCountWithTwo() == 0) {
					return ValidationRuleResult.ACCEPTED;
				} else if (currentTableSituation.getHandStraightCountWithTwo() == 0 && newTableSituation.getHandStraightCountWithTwo() > 0) {
					return ValidationRuleResult.REJECTED;
				} else if (currentTableSituation.getHandStraightCountWithTwo() == 0 && newTableSituation.getHandStraightCountWithTwo() == 0) {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
		return ValidationRuleResult.NEXT_RULE;
	}
	
	/**
	 * Same scheme on getHandStraightCountWithOne(), skipped when the original's
	 * getTableStraightCountWithOne() is above 0. Example: original 1, current 0, new 2 gives
	 * ACCEPTED because only new has a count; original 1, current 2, new 1 gives ACCEPTED because
	 * new equals the original.
	 */
	protected static ValidationRuleResult tryHandStraightWithOneRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.getTableStraightCountWithOne() > 0) {
			return ValidationRuleResult.NEXT_RULE;
		} else {
			if (originalTableSituation.getHandStraightCountWithOne() > 0) {
				if (currentTableSituation.getHandStraightCountWithOne() > 0 && newTableSituation.getHandStraightCountWithOne() > 0) {
					if (originalTableSituation.getHandStraightCountWithOne() == currentTableSituation.getHandStraightCountWithOne()) {
						if (currentTableSituation.getHandStraightCountWithOne() == newTableSituation.getHandStraightCountWithOne()) {
							return ValidationRuleResult.NEXT_RULE;
						} else {
							return ValidationRuleResult.REJECTED;
						}
					} else {
						if (originalTableSituation.getHandStraightCountWithOne() == newTableSituation.getHandStraightCountWithOne()) {
							return ValidationRuleResult.ACCEPTED;
						} else {
							return ValidationRuleResult.NEXT_RULE;
						}
					}
				} else if (currentTableSituation.getHandStraightCountWithOne() > 0 && newTableSituation.getHandStraightCountWithOne() == 0) {
					return ValidationRuleResult.REJECTED;
				} else if (currentTableSituation.getHandStraightCountWithOne() == 0 && newTableSituation.getHandStraightCountWithOne() > 0) {
					return ValidationRuleResult.ACCEPTED;
				} else if (currentTableSituation.getHandStraightCountWithOne() == 0 && newTableSituation.getHandStraightCountWithOne() == 0) {
					return ValidationRuleResult.NEXT_RULE;
				}
			} else {
				if (currentTableSituation.getHandStraightCountWithOne() > 0 && newTableSituation.getHandStraightCountWithOne() > 0) {
					if (currentTableSituation.getHandStraightCountWithOne() > newTableSituation.getHandStraightCountWithOne()) {
						return ValidationRuleResult.ACCEPTED;
					} else if (currentTableSituation.getHandStraightCountWithOne() < newTableSituation.getHandStraightCountWithOne()) {
						return ValidationRuleResult.REJECTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				} else if (currentTableSituation.getHandStraightCountWithOne() > 0 && newTableSituation.getHandStraightCountWithOne() == 0) {
					return ValidationRuleResult.ACCEPTED;
				} else if (currentTableSituation.getHandStraightCountWithOne() == 0 && newTableSituation.getHandStraightCountWithOne() > 0) {
					return ValidationRuleResult.REJECTED;
				} else if (currentTableSituation.getHandStraightCountWithOne() == 0 && newTableSituation.getHandStraightCountWithOne() == 0) {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
		return ValidationRuleResult.NEXT_RULE;
	}
	
	/**
	 * Works only when the original has both hand cards on the board, that is a non-null
	 * getSecondPairIndex(); then having a second pair beats not having one, and among two that
	 * have one the index equal to the original's wins. Originals without it always pass on.
	 */
	protected static ValidationRuleResult trySecondPairIndexRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.getSecondPairIndex() != null) {
			if (currentTableSituation.getSecondPairIndex() != null && newTableSituation.getSecondPairIndex() == null) {
				return ValidationRuleResult.REJECTED;
			} else if (currentTableSituation.getSecondPairIndex() == null && newTableSituation.getSecondPairIndex() != null) {
				return ValidationRuleResult.ACCEPTED;
			} else if (currentTableSituation.getSecondPairIndex() == null && newTableSituation.getSecondPairIndex() == null) {
				return ValidationRuleResult.NEXT_RULE;
			} else if (currentTableSituation.getSecondPairIndex() != null && newTableSituation.getSecondPairIndex() != null) {
				if (currentTableSituation.getSecondPairIndex() == newTableSituation.getSecondPairIndex()) {
					return ValidationRuleResult.NEXT_RULE;
				} else if (originalTableSituation.getSecondPairIndex() == currentTableSituation.getSecondPairIndex()) {
					return ValidationRuleResult.REJECTED;
				} else if (originalTableSituation.getSecondPairIndex() == newTableSituation.getSecondPairIndex()) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
		return ValidationRuleResult.NEXT_RULE;
	}
	
	
	/**
	 * Splits by the original's pair position: 1 or 2 from the top goes through tryPairIndexRule
	 * here, 3 or more through tryLowPairIndexRule, so the two run at different priorities.
	 * Example: on the flop this rule sits before trySecondPairIndexRule while tryLowPairIndexRule
	 * sits after it.
	 */
	protected static ValidationRuleResult tryHighPairIndexRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.getPairIndex() != null && originalTableSituation.getPairIndex() <= 2) {
			return tryPairIndexRule(originalTableSituation, currentTableSituation, newTableSituation);
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
	
	/**
	 * Prefers a candidate whose hasLowHandpair() equals the original's; when both candidates agree
	 * the rule passes on.
	 */
	protected static ValidationRuleResult tryLowHandPairRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (currentTableSituation.hasLowHandpair() == newTableSituation.hasLowHandpair()) {
			return ValidationRuleResult.NEXT_RULE;
		} else if (currentTableSituation.hasLowHandpair() == originalTableSituation.hasLowHandpair()) {
			return ValidationRuleResult.REJECTED;
		} else if (newTableSituation.hasLowHandpair() == originalTableSituation.hasLowHandpair()) {
			return ValidationRuleResult.ACCEPTED;
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
	
	/**
	 * Same preference as tryLowHandPairRule, applied to hasTopHandpair().
	 */
	protected static ValidationRuleResult tryTopHandPairRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (currentTableSituation.hasTopHandpair() == newTableSituation.hasTopHandpair()) {
			return ValidationRuleResult.NEXT_RULE;
		} else if (currentTableSituation.hasTopHandpair() == originalTableSituation.hasTopHandpair()) {
			return ValidationRuleResult.REJECTED;
		} else if (newTableSituation.hasTopHandpair() == originalTableSituation.hasTopHandpair()) {
			return ValidationRuleResult.ACCEPTED;
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}

	/**
	 * Skipped whenever the new candidate pairs its second card with the board; otherwise prefers a
	 * getLowHandIndex() equal to the original's. Only the new candidate's pair is checked, so a
	 * paired current candidate is still compared by index.
	 */
	protected static ValidationRuleResult tryLowHandIndexRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (newTableSituation.hasLowHandpair()) {
			return ValidationRuleResult.NEXT_RULE;
		} else if (currentTableSituation.getLowHandIndex() == newTableSituation.getLowHandIndex()) {
			return ValidationRuleResult.NEXT_RULE;
		} else if (currentTableSituation.getLowHandIndex() == originalTableSituation.getLowHandIndex()) {
			return ValidationRuleResult.REJECTED;
		} else if (newTableSituation.getLowHandIndex() == originalTableSituation.getLowHandIndex()) {
			return ValidationRuleResult.ACCEPTED;
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
	
	/**
	 * Same as tryLowHandIndexRule for the top hand card, using hasTopHandpair() and
	 * getTopHandIndex().
	 */
	protected static ValidationRuleResult tryTopHandIndexRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (newTableSituation.hasTopHandpair()) {
			return ValidationRuleResult.NEXT_RULE;
		} else if (currentTableSituation.getTopHandIndex() == newTableSituation.getTopHandIndex()) {
			return ValidationRuleResult.NEXT_RULE;
		} else if (currentTableSituation.getTopHandIndex() == originalTableSituation.getTopHandIndex()) {
			return ValidationRuleResult.REJECTED;
		} else if (newTableSituation.getTopHandIndex() == originalTableSituation.getTopHandIndex()) {
			return ValidationRuleResult.ACCEPTED;
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
		
	/**
	 * With an original pair, having a pair beats not having one, and then the position equal to
	 * the original's wins. Without an original pair, having none wins, and between two paired
	 * candidates the larger index is accepted. Example: original unpaired, current index 1, new
	 * index 3 gives ACCEPTED.
	 */
	protected static ValidationRuleResult tryPairIndexRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.has3ofTheKind() || originalTableSituation.hasStraightInHands()) {
			return ValidationRuleResult.NEXT_RULE;  // PairIndex nem játszik ezek esetén
		} else {
			if (originalTableSituation.getPairIndex() != null) {
				if (currentTableSituation.getPairIndex() != null && newTableSituation.getPairIndex() == null) {
					return ValidationRuleResult.REJECTED;
				} else if (currentTableSituation.getPairIndex() == null && newTableSituation.getPairIndex() != null) {
					return ValidationRuleResult.ACCEPTED;
				} else if (currentTableSituation.getPairIndex() == null && newTableSituation.getPairIndex() == null) {
					return ValidationRuleResult.NEXT_RULE;
				} else if (currentTableSituation.getPairIndex() != null && newTableSituation.getPairIndex() != null) {
					if (currentTableSituation.getPairIndex() == newTableSituation.getPairIndex()) {
						return ValidationRuleResult.NEXT_RULE;
					} else if (originalTableSituation.getPairIndex() == currentTableSituation.getPairIndex()) {
						return ValidationRuleResult.REJECTED;
					} else if (originalTableSituation.getPairIndex() == newTableSituation.getPairIndex()) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			} else {
				if (currentTableSituation.getPairIndex() != null && newTableSituation.getPairIndex() == null) {
					return ValidationRuleResult.ACCEPTED;
				} else if (currentTableSituation.getPairIndex() == null && newTableSituation.getPairIndex() != null) {
					return ValidationRuleResult.REJECTED;
				} else if (currentTableSituation.getPairIndex() == null && newTableSituation.getPairIndex() == null) {
					return ValidationRuleResult.NEXT_RULE;
				} else if (currentTableSituation.getPairIndex() != null && newTableSituation.getPairIndex() != null) {
					// The index counts table cards from the top, so a larger index means a pair
					// lower on the board.
					if (currentTableSituation.getPairIndex() > newTableSituation.getPairIndex()) {
						return ValidationRuleResult.REJECTED;
					} else if (currentTableSituation.getPairIndex() < newTableSituation.getPairIndex()) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
	}
	
	/**
	 * Counterpart of tryHighPairIndexRule for originals whose pair sits third or lower from the
	 * top.
	 */
	protected static ValidationRuleResult tryLowPairIndexRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.getPairIndex() != null && originalTableSituation.getPairIndex() > 2) {
			return tryPairIndexRule(originalTableSituation, currentTableSituation, newTableSituation);
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
	
	/**
	 * A candidate whose hasCombinedPair() equals the original's beats one whose does not;
	 * otherwise the rule passes on.
	 */
	protected static ValidationRuleResult tryCombinedPairRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.hasCombinedPair()) {
			if (currentTableSituation.hasCombinedPair() && !newTableSituation.hasCombinedPair()) {
				return ValidationRuleResult.REJECTED;
			} else if (!currentTableSituation.hasCombinedPair() && newTableSituation.hasCombinedPair()) {
				return ValidationRuleResult.ACCEPTED;
			} else {
				return ValidationRuleResult.NEXT_RULE;
			}
		} else {
			if (currentTableSituation.hasCombinedPair() && !newTableSituation.hasCombinedPair()) {
				return ValidationRuleResult.ACCEPTED;
			} else if (!currentTableSituation.hasCombinedPair() && newTableSituation.hasCombinedPair()) {
				return ValidationRuleResult.REJECTED;
			} else {
				return ValidationRuleResult.NEXT_RULE;
			}
		}
	}

	/**
	 * Same pattern on hasStraightInHands(); it comes first in the flop and turn lists, so it
	 * decides before every other rule there.
	 */
	protected static ValidationRuleResult tryStraightInHandsRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.hasStraightInHands()) {
			if (currentTableSituation.hasStraightInHands() && !newTableSituation.hasStraightInHands()) {
				return ValidationRuleResult.REJECTED;
			} else if (!currentTableSituation.hasStraightInHands() && newTableSituation.hasStraightInHands()) {
				return ValidationRuleResult.ACCEPTED;
			} else {
				return ValidationRuleResult.NEXT_RULE;
			}
		} else {
			if (currentTableSituation.hasStraightInHands() && !newTableSituation.hasStraightInHands()) {
				return ValidationRuleResult.ACCEPTED;
			} else if (!currentTableSituation.hasStraightInHands() && newTableSituation.hasStraightInHands()) {
				return ValidationRuleResult.REJECTED;
			} else {
				return ValidationRuleResult.NEXT_RULE;
			}
		}
	}
	
	/**
	 * Same pattern on hasStraightOnTable(); it opens the river list.
	 */
	protected static ValidationRuleResult tryStraightOnTableRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.hasStraightOnTable()) {
			if (currentTableSituation.hasStraightOnTable() && !newTableSituation.hasStraightOnTable()) {
				return ValidationRuleResult.REJECTED;
			} else if (!currentTableSituation.hasStraightOnTable() && newTableSituation.hasStraightOnTable()) {
				return ValidationRuleResult.ACCEPTED;
			} else {
				return ValidationRuleResult.NEXT_RULE;
			}
		} else {
			if (currentTableSituation.hasStraightOnTable() && !newTableSituation.hasStraightOnTable()) {
				return ValidationRuleResult.ACCEPTED;
			} else if (!currentTableSituation.hasStraightOnTable() && newTableSituation.hasStraightOnTable()) {
				return ValidationRuleResult.REJECTED;
			} else {
				return ValidationRuleResult.NEXT_RULE;
			}
		}
	}
	
	/**
	 * Skipped when the new candidate's top hand card pairs the board; otherwise the smaller
	 * getTopHandShift() wins. Example: current 2, new 1 gives ACCEPTED.
	 */
	protected static ValidationRuleResult tryTopHandShiftRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (newTableSituation.hasTopHandpair()) {
			return ValidationRuleResult.NEXT_RULE;
		} else {
			if (currentTableSituation.getTopHandShift() > newTableSituation.getTopHandShift()) {
				return ValidationRuleResult.ACCEPTED;
			} else if (currentTableSituation.getTopHandShift() == newTableSituation.getTopHandShift()) {
				return ValidationRuleResult.NEXT_RULE;
			} else {
				return ValidationRuleResult.REJECTED;
			}
		}
	}
	
	/**
	 * Same as tryTopHandShiftRule for the low hand card, using hasLowHandpair() and
	 * getLowHandShift().
	 */
	protected static ValidationRuleResult tryLowHandShiftRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (newTableSituation.hasLowHandpair()) {
			return ValidationRuleResult.NEXT_RULE;
		} else {
			if (currentTableSituation.getLowHandShift() > newTableSituation.getLowHandShift()) {
				return ValidationRuleResult.ACCEPTED;
			} else if (currentTableSituation.getLowHandShift() == newTableSituation.getLowHandShift()) {
				return ValidationRuleResult.NEXT_RULE;
			} else {
				return ValidationRuleResult.REJECTED;
			}
		}
	}
	
	/**
	 * The smaller getHandShift() wins outright, with no skip condition; equal shifts pass on.
	 */
	protected static ValidationRuleResult tryHandShiftRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (currentTableSituation.getHandShift() > newTableSituation.getHandShift()) {
			return ValidationRuleResult.ACCEPTED;
		} else if (currentTableSituation.getHandShift() == newTableSituation.getHandShift()) {
			return ValidationRuleResult.NEXT_RULE;
		} else {
			return ValidationRuleResult.REJECTED;
		}
	}
				
	/**
	 * A candidate whose get2nTopTableCard().isBetween("K", "T") result equals the original's beats
	 * one whose does not; agreeing candidates pass on.
	 */
	protected static ValidationRuleResult tryTable2ndCardShiftRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.get2nTopTableCard().isBetween("K", "T")) {
			if (currentTableSituation.get2nTopTableCard().isBetween("K", "T")) {
				if (newTableSituation.get2nTopTableCard().isBetween("K", "T")) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.get2nTopTableCard().isBetween("K", "T")) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			if (currentTableSituation.get2nTopTableCard().isBetween("K", "T")) {
				if (newTableSituation.get2nTopTableCard().isBetween("K", "T")) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.ACCEPTED;
				}
			} else {
				if (newTableSituation.get2nTopTableCard().isBetween("K", "T")) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
	}
	
	/**
	 * Candidates whose top table card stays within a tolerance of the original's beat those
	 * outside it; two inside or two outside pass on. The tolerance depends on whether the new
	 * candidate is a river situation and on the original's top card int value: on the river above
	 * 12 allows 0, above 8 allows 1, otherwise 2; elsewhere above 9 allows 1, otherwise 2. Example
	 * on the river: original 10, current 12, new 11 give distances 2 and 1 with tolerance 1, so
	 * ACCEPTED.
	 */
	protected static ValidationRuleResult tryTableTopCardInAllowedRangeRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		Integer diff_new = Math.abs(originalTableSituation.getTopTableCard().getIntValue() - newTableSituation.getTopTableCard().getIntValue());
		Integer diff_current = Math.abs(originalTableSituation.getTopTableCard().getIntValue() - currentTableSituation.getTopTableCard().getIntValue());
		if (newTableSituation.isRiver()) {
			if (originalTableSituation.getTopTableCard().getIntValue() > 12) {
				if (diff_new > 0) {
					if (diff_current > 0) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (diff_current > 0) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			} else if (originalTableSituation.getTopTableCard().getIntValue() > 8) {
				if (diff_new > 1) {
					if (diff_current > 1) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (diff_current > 1) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			} else {
				if (diff_new > 2) {
					if (diff_current > 2) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (diff_current > 2) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			}
		} else {
			if (originalTableSituation.getTopTableCard().getIntValue() > 9) {
				if (diff_new > 1) {
					if (diff_current > 1) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (diff_current > 1) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			} else {
				if (diff_new > 2) {
					if (diff_current > 2) {
						return ValidationRuleResult.NEXT_RULE;
					} else {
						return ValidationRuleResult.REJECTED;
					}
				} else {
					if (diff_current > 2) {
						return ValidationRuleResult.ACCEPTED;
					} else {
						return ValidationRuleResult.NEXT_RULE;
					}
				}
			}
		}
	}
	
	/**
	 * The candidate whose top table card's int value lies closer to the original's wins; equal
	 * distances pass on. Example: original 11, current 13, new 10 give distances 2 and 1, so
	 * ACCEPTED.
	 */
	protected static ValidationRuleResult tryTableTopCardShiftRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		Integer diff_new = Math.abs(originalTableSituation.getTopTableCard().getIntValue() - newTableSituation.getTopTableCard().getIntValue());
		Integer diff_current = Math.abs(originalTableSituation.getTopTableCard().getIntValue() - currentTableSituation.getTopTableCard().getIntValue());
		if (diff_new.equals(diff_current)) {
			return ValidationRuleResult.NEXT_RULE;
		} else if (diff_current > diff_new) {
			return ValidationRuleResult.ACCEPTED;
		} else {
			return ValidationRuleResult.REJECTED;
		}
	}
	
	/**
	 * The higher getTopTablePositionMatch() wins; ties pass on.
	 */
	protected static ValidationRuleResult tryTopTablePositionMatchRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (currentTableSituation.getTopTablePositionMatch() < newTableSituation.getTopTablePositionMatch()) {
			return ValidationRuleResult.ACCEPTED;
		} else if (currentTableSituation.getTopTablePositionMatch() == newTableSituation.getTopTablePositionMatch()) {
			return ValidationRuleResult.NEXT_RULE;
		} else {
			return ValidationRuleResult.REJECTED;
		}
	}
	
	/**
	 * The higher getTablePositionMatch() wins; ties pass on.
	 */
	protected static ValidationRuleResult tryTablePositionMatchRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (currentTableSituation.getTablePositionMatch() < newTableSituation.getTablePositionMatch()) {
			return ValidationRuleResult.ACCEPTED;
		} else if (currentTableSituation.getTablePositionMatch() == newTableSituation.getTablePositionMatch()) {
			return ValidationRuleResult.NEXT_RULE;
		} else {
			return ValidationRuleResult.REJECTED;
		}
	}
	
	/**
	 * The higher getHandPositionMatch() wins; ties pass on.
	 */
	protected static ValidationRuleResult tryHandPositionMatchRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (currentTableSituation.getHandPositionMatch() < newTableSituation.getHandPositionMatch()) {
			return ValidationRuleResult.ACCEPTED;
		} else if (currentTableSituation.getHandPositionMatch() == newTableSituation.getHandPositionMatch()) {
			return ValidationRuleResult.NEXT_RULE;
		} else {
			return ValidationRuleResult.REJECTED;
		}
	}
				
	/**
	 * Prefers a candidate whose high hand card has the original's int value; both matching, or
	 * neither matching, passes on.
	 */
	protected static ValidationRuleResult tryHighHandPositionMatchRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.getHighHandCard().getIntValue() == currentTableSituation.getHighHandCard().getIntValue()) {
			if (currentTableSituation.getHighHandCard().getIntValue() == newTableSituation.getHighHandCard().getIntValue()) {
				return ValidationRuleResult.NEXT_RULE;
			} else {
				return ValidationRuleResult.REJECTED;
			}
		} else {
			if (originalTableSituation.getHighHandCard().getIntValue() == newTableSituation.getHighHandCard().getIntValue()) {
				return ValidationRuleResult.ACCEPTED;
			} else {
				return ValidationRuleResult.NEXT_RULE;
			}
		}
	}
				
	/**
	 * Applies only to originals with a flush and a board-matching hand card: the original hand
	 * cards are mapped through the new candidate's table map, not its hand map, and the candidate
	 * is rejected unless both mapped values appear in its hand. It never accepts. Example: if the
	 * table map sends the original hand values to x and y, a candidate hand holding x and some
	 * value other than y is rejected.
	 */
	protected static ValidationRuleResult tryFlushFixRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.hasFlush() && originalTableSituation.hasCombinedPair()) {
			Card tempCard1 = originalTableSituation.getHandLine().getCardList().get(0).copyCard();		
			tempCard1 = tempCard1.applyValueChangeMap(newTableSituation.getTableValueChangeMap());
			Card tempCard2 = originalTableSituation.getHandLine().getCardList().get(1).copyCard();		
			tempCard2 = tempCard2.applyValueChangeMap(newTableSituation.getTableValueChangeMap());
		
			// Only values are compared; the suits of the mapped cards are not checked here.
			if ((tempCard1.value.equals(newTableSituation.getHandLine().getCardList().get(0).value)  || tempCard1.value.equals(newTableSituation.getHandLine().getCardList().get(1).value)) &&
				(tempCard2.value.equals(newTableSituation.getHandLine().getCardList().get(0).value)  || tempCard2.value.equals(newTableSituation.getHandLine().getCardList().get(1).value))) {
				return ValidationRuleResult.NEXT_RULE;
			} else {
				return ValidationRuleResult.REJECTED;
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
					
	/**
	 * A candidate whose hasPocketPair() equals the original's beats one whose does not; agreeing
	 * candidates pass on. It is third in every list.
	 */
	protected static ValidationRuleResult tryPocketPairRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.hasPocketPair()) {
			if (currentTableSituation.hasPocketPair()) {
				if (newTableSituation.hasPocketPair()) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.hasPocketPair()) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			if (currentTableSituation.hasPocketPair()) {
				if (newTableSituation.hasPocketPair()) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.ACCEPTED;
				}
			} else {
				if (newTableSituation.hasPocketPair()) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
	}

	/**
	 * Same pattern on has3ofTheKind(); it is second in every list, so it outranks everything but
	 * the leading straight rule.
	 */
	protected static ValidationRuleResult try3ofTheKindRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.has3ofTheKind()) {
			if (currentTableSituation.has3ofTheKind()) {
				if (newTableSituation.has3ofTheKind()) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.has3ofTheKind()) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			if (currentTableSituation.has3ofTheKind()) {
				if (newTableSituation.has3ofTheKind()) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.ACCEPTED;
				}
			} else {
				if (newTableSituation.has3ofTheKind()) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
	}
	
	/**
	 * Same pattern on hasTwoCombinedPairs().
	 */
	protected static ValidationRuleResult tryTwoCombinedPairs(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.hasTwoCombinedPairs()) {
			if (currentTableSituation.hasTwoCombinedPairs()) {
				if (newTableSituation.hasTwoCombinedPairs()) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.hasTwoCombinedPairs()) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			if (currentTableSituation.hasTwoCombinedPairs()) {
				if (newTableSituation.hasTwoCombinedPairs()) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.ACCEPTED;
				}
			} else {
				if (newTableSituation.hasTwoCombinedPairs()) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		}
	}
	
	/**
	 * Ranks the HandStraightStrength levels by closeness to the original's: for DOUBLE_CARD the
	 * order is DOUBLE, SINGLE, NONE; for SINGLE_CARD it is SINGLE, DOUBLE, NONE; for NONE it is
	 * NONE, SINGLE, DOUBLE. A new candidate ranked above the current is accepted, below it
	 * rejected, and equal passes on. Example: original SINGLE_CARD, current NONE, new DOUBLE_CARD
	 * gives ACCEPTED; any other original value passes on.
	 */
	protected static ValidationRuleResult tryStraightInHandStrengthRule(TableSituation originalTableSituation, TableSituation currentTableSituation, TableSituation newTableSituation) {
		if (originalTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
			if (currentTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
				if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
					return ValidationRuleResult.NEXT_RULE;
				} else if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else if (currentTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
				if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
					return ValidationRuleResult.ACCEPTED;
				} else if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
					return ValidationRuleResult.ACCEPTED;
				} else if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else if (originalTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
			if (currentTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
				if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
					return ValidationRuleResult.NEXT_RULE;
				} else if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else if (currentTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
				if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
					return ValidationRuleResult.REJECTED;
				} else if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.REJECTED;
				}
			} else {
				if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
					return ValidationRuleResult.ACCEPTED;
				} else if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else if (originalTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.NONE) {
			if (currentTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
				if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
					return ValidationRuleResult.NEXT_RULE;
				} else if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
					return ValidationRuleResult.ACCEPTED;
				} else {
					return ValidationRuleResult.ACCEPTED;
				}
			} else if (currentTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
				if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
					return ValidationRuleResult.REJECTED;
				} else if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
					return ValidationRuleResult.NEXT_RULE;
				} else {
					return ValidationRuleResult.ACCEPTED;
				}
			} else {
				if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.DOUBLE_CARD) {
					return ValidationRuleResult.REJECTED;
				} else if (newTableSituation.getHandStraightStrength() == TableSituation.HandStraightStrength.SINGLE_CARD) {
					return ValidationRuleResult.REJECTED;
				} else {
					return ValidationRuleResult.NEXT_RULE;
				}
			}
		} else {
			return ValidationRuleResult.NEXT_RULE;
		}
	}
}
