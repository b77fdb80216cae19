package jdp.utils;

/**
 * Action kinds; the names match Action.action_code and the short codes match the node id letters.
 */
public enum ActionType {
	FOLD("f"), CHECK("k"), CALL("c"), BET("b"), RAISE("r");

	private final String shortCode;

	ActionType(String shortCode) {
		this.shortCode = shortCode;
	}

	/**
	 * Returns null for a letter that names no action.
	 */
	public static ActionType getByShortCode(String shortCode) {
		// The match is case-sensitive, so "F" from the bot's codes gives null.
		for (ActionType type : values()) {
			if (type.shortCode.equals(shortCode)) {
				return type;
			}
		}
		return null;
	}
}
