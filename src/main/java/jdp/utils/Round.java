package jdp.utils;

/**
 * Betting rounds of a hand, in the order they are played.
 */
public enum Round {
	/**
	 * Utils walks FLOP, TURN and RIVER in this order.
	 */
	PRE_FLOP, FLOP, TURN, RIVER
}
