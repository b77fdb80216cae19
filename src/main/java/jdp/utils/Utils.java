package jdp.utils;

import java.util.ArrayList;
import java.util.List;

import jdp.general_elements.PlayerAction;
import jdp.general_elements.PlayerHolder;

public class Utils {

	/**
	 * The reader's situation path: the valid post-flop actions as POSITION_ACTION[_amount], with
	 * the solved turn and river cards between the streets when withTableCards is set, joined by
	 * "/". Example: "BB_CHECK/BU_BET_30/BB_CALL/Qc/BB_CHECK". The flop root is "".
	 */
	public static String getSituationPath(PlayerHolder playerHolder, boolean withTableCards) {
		List<String> items = new ArrayList<>();
		for (Round round : List.of(Round.FLOP, Round.TURN, Round.RIVER)) {
			// The flop is always walked. A missing turn card also stops the river.
			if (!round.equals(Round.FLOP)) {
				if (!playerHolder.containsCard(round)) {
					break;
				}
				if (withTableCards) {
					items.add(playerHolder.getCard(round));
				}
			}
			items.addAll(getActionItems(playerHolder, round));
		}
		return String.join("/", items);
	}

	/**
	 * Path inside a recalculated river dump, which starts at the river: the river actions only.
	 */
	public static String getSolvedRiverPath(PlayerHolder playerHolder) {
		return String.join("/", getActionItems(playerHolder, Round.RIVER));
	}

	private static List<String> getActionItems(PlayerHolder playerHolder, Round round) {
		List<String> items = new ArrayList<>();
		for (PlayerAction action : playerHolder.getActionSequence()) {
			if (round.equals(action.getRound())) {
				// No amount gives just POSITION_ACTION, for example BB_CHECK.
				String amount = action.getAmount() == null || action.getAmount().isBlank() ? "" : "_" + action.getAmount();
				items.add(action.getPlayer().getPlayer_position() + "_" + action.getAction() + amount);
			}
		}
		return items;
	}

	/**
	 * True when calling gains less over folding than the margin for the round and the hero's
	 * pre-flop line, so the fold is preferred.
	 */
	public static boolean isExploit(double callEv, double foldEv, Round round, Exploit exploit) {
		// Flop margin 0.5: callEv 1.2 against foldEv 1.0 gains 0.2, which is below 0.5, so this
		// gives true.
		return callEv - foldEv < getExploitMargin(round, exploit);
	}

	/**
	 * True when calling gains at least the margin over folding, so the call is preferred.
	 */
	public static boolean isExploitFoldToCall(double callEv, double foldEv, Round round, Exploit exploit) {
		// A gain of exactly the margin counts here, so exactly one of the two methods is true for
		// any pair of values.
		return callEv - foldEv >= getExploitMargin(round, exploit);
	}

	/**
	 * The margin grows by street (0.5 on the flop, 1 on the turn, 2 on the river) and doubles after
	 * a hero 3-bet line, whose ranges are stronger.
	 */
	private static double getExploitMargin(Round round, Exploit exploit) {
		double margin = switch (round) {
			case TURN -> 1.0;
			case RIVER -> 2.0;
			default -> 0.5;
		};
		// vs3BET on the river gives 4.0.
		return Exploit.vs3BET.equals(exploit) ? margin * 2 : margin;
	}
}
