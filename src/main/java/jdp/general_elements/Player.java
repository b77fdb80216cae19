package jdp.general_elements;

import java.util.ArrayList;
import java.util.List;

import jdp.strategy_helpers.Range;
import lombok.Getter;
import lombok.Setter;

/**
 * One seat of the hand. range is the reader's base64 range for river recalculation, ranges the
 * pre-flop range built from the actions.
 */
@Getter
@Setter
public class Player {
	private String player_position;
	private String stack;
	private List<String> cards = new ArrayList<>();
	private boolean hero = false;
	private boolean friendly = false;
	private boolean active = true;
	private boolean raiser = false;
	private boolean usedIn5way = false;
	private boolean valid = true;
	private int actionOrder = 0;
	private String range;
	private Range ranges;

	/**
	 * Same name, different fields: a Range goes to ranges.
	 */
	public void setRange(Range ranges) {
		this.ranges = ranges;
	}

	/**
	 * A String goes to range, the base64 text.
	 */
	public void setRange(String range) {
		this.range = range;
	}
}
