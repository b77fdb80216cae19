package jdp.general_elements;

import jdp.utils.ActionType;
import jdp.utils.Round;
import lombok.Getter;
import lombok.Setter;

/**
 * One recorded action of a player in a round. amount is in tenths of a big blind.
 */
@Getter
@Setter
public class PlayerAction {
	/**
	 * Fixed at construction; Lombok makes no setters for final fields.
	 */
	private final Player player;
	private final Round round;
	private ActionType action;
	/**
	 * Null or blank leaves the amount out of the situation path.
	 */
	private String amount;
	private boolean valid = true;

	public PlayerAction(Player player, Round round) {
		this.player = player;
		this.round = round;
	}
}
