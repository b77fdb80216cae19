package jdp.utils;

import java.util.List;
import java.util.Map;

/**
 * Compares two-card starting hands before the flop: a pair beats any unpaired hand, then the
 * higher card decides and then the lower one.
 */
public class HandCompare {
	private static final String RANKS = "23456789TJQKA";

	/**
	 * True when the hero's hand is stronger than every known hand of the others; an equal hand
	 * is not stronger. Hero cards that are not known give false.
	 */
	public static boolean isHeroHandBest(List<String> heroCards, Map<String, List<String>> othersCards) {
		if (heroCards == null || heroCards.size() < 2) {
			return false;
		}
		int heroValue = getValue(heroCards);
		// Hands with fewer than two known cards are skipped, and no known hands gives true. Suits
		// are ignored.
		return othersCards.values().stream().filter(cards -> cards.size() >= 2).allMatch(cards -> getValue(cards) < heroValue);
	}

	private static int getValue(List<String> cards) {
		int first = RANKS.indexOf(cards.get(0).charAt(0));
		int second = RANKS.indexOf(cards.get(1).charAt(0));
		int high = Math.max(first, second);
		int low = Math.min(first, second);
		// The pair bonus of 1000 is above any unpaired value (AK gives 12 * 20 + 11 = 251).
		// Because low is at most 12, high * 20 outweighs it.
		return (first == second ? 1000 : 0) + high * 20 + low;
	}
}
