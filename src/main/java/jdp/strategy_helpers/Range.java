package jdp.strategy_helpers;

/**
 * Pre-flop range of a player, built from the chain of pre-flop actions. The values are the range
 * codes used as keys in ranges.txt and hand_strength.txt (for example BU_R or 2+_3B).
 */
public enum Range {
	/**
	 * getValue gives the short code, for example "3B" for THREE_BET.
	 */
	CALL("C"), CALL_CALL("CC"), RAISE("R"), CALL_RAISE("CR"), THREE_BET("3B"), CALL_THREE_BET("C3B");

	private final String value;

	Range(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
