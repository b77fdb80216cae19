package jdp.general_elements;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jdp.strategy_managers.StrategyException;
import jdp.utils.ActionType;

/**
 * One node of a strategy tree, or one action of a player. Node ids are segments joined by ":",
 * such as r:0:c:b30; the last segment's letter f, k, c, b or r gives FOLD, CHECK, CALL, BET or
 * RAISE and its number the amount. Amounts (action_value) are in tenths of a big blind, as the
 * bot server stores them; getActionValue gives big blinds.
 */
public class Action {
	/**
	 * The bot's short codes and the action codes they stand for. X, which the server also sends,
	 * leaves the decision to the bot.
	 */
	private static final Map<String, String> SHORT_CODES = Map.of("F", "FOLD", "K", "CHECK", "C", "CALL", "B", "BET",
			"R", "RAISE", "W", "WAITING");
	/**
	 * A segment is one action letter and an optional amount, so "Qc" and "0" do not match and give
	 * no action code.
	 */
	private static final Pattern NODE_SEGMENT = Pattern.compile("([fkcbr])(\\d*)");

	public String node_id;
	public String node_type;
	public String action_code;
	public Integer action_value;
	/**
	 * Enemy raise sizes in big blinds that this pre-flop action stands for, both inclusive.
	 */
	public Double action_min_value;
	public Double action_max_value;
	public String action_button_string;
	public int child_count;
	public Double probability;
	public String player_position;
	public Integer villain_raise_percentage;
	public boolean must_be_called = false;
	public boolean is_all_in = false;
	public boolean is_game_end = false;
	public boolean is_next_flow_item = false;
	public boolean use_external_decision = false;

	private Double ev_value;
	private boolean selected = false;
	private Action parent_action;
	private Integer pot_size = 0;

	public Action() {
	}

	/**
	 * Reads the action code and amount from the node id's last segment; the root "r" reads as a
	 * raise of 0. A segment such as "0" or a dealt card such as "Qc" gives no action code.
	 */
	public Action(String node_id) {
		this.node_id = node_id;
		// lastIndexOf gives -1 when there is no ":", so the whole id is read as one segment.
		Matcher matcher = NODE_SEGMENT.matcher(node_id.substring(node_id.lastIndexOf(':') + 1));
		if (matcher.matches()) {
			// The pattern admits only the five letters ActionType knows, so getByShortCode never
			// returns null here.
			action_code = ActionType.getByShortCode(matcher.group(1)).name();
			// A bare letter such as the root "r" reads as 0. "b30" gives 30, which getActionValue
			// gives as 3.0 big blinds.
			action_value = matcher.group(2).isEmpty() ? 0 : Integer.valueOf(matcher.group(2));
		}
	}

	/**
	 * A child of parentNodeId from a pre-flop file header label "<segment>[ <min>-<max>][ <button>]",
	 * for example "r25 2-3 4": node parentNodeId:r25, a raise of 2.5 big blinds that matches enemy
	 * raises from 2 to 3 big blinds and is button 4. Without a range the action matches its own
	 * size. An empty label is the parent node itself.
	 */
	public Action(String parentNodeId, String label) throws StrategyException {
		// Only the label's first word goes into the node id; later words are the range and the
		// button.
		this(label.isEmpty() ? parentNodeId : parentNodeId + ":" + label.split("\\s+")[0]);
		if (label.isEmpty()) {
			return;
		}
		// The first word must be an action segment, or the label is rejected.
		if (action_code == null) {
			throw new StrategyException("Unknown action label: " + label);
		}
		// Without a range item the action matches its own size: "r25" gives 2.5 to 2.5.
		action_min_value = getActionValue();
		action_max_value = getActionValue();
		String[] items = label.split("\\s+");
		for (String item : Arrays.copyOfRange(items, 1, items.length)) {
			if (item.contains("-")) {
				// Range items are in big blinds, not tenths. A later range item replaces an
				// earlier one, as a later plain item replaces the button.
				action_min_value = Double.valueOf(item.split("-")[0]);
				action_max_value = Double.valueOf(item.split("-")[1]);
			} else {
				action_button_string = item;
			}
		}
	}

	/**
	 * A child in a post-flop tree, whose amounts count from the start of the flop. The action
	 * value becomes this street's part (less last_round_bet_size), and a bet or raise reaching
	 * effective_stacks is all in.
	 */
	public Action(String node_id, int last_round_bet_size, int effective_stacks, Action parent_action, boolean is_river) {
		this(node_id);
		this.parent_action = parent_action;
		if ("BET".equals(action_code) || "RAISE".equals(action_code)) {
			// All in is checked on the amount counted from the flop, before this street's part is
			// taken, so these two lines must stay in this order. Stacks of 0 never mark all in.
			// Example: b200, last_round_bet_size 50 and stacks 200 give all in with action_value
			// 150.
			is_all_in = effective_stacks > 0 && action_value >= effective_stacks;
			action_value = action_value - last_round_bet_size;
		}
	}

	public void setActionCode(String code) throws StrategyException {
		if (!SHORT_CODES.containsKey(code)) {
			throw new StrategyException("Unknown action code: " + code);
		}
		action_code = SHORT_CODES.get(code);
	}

	public String getActionCode() {
		if (use_external_decision) {
			return "X";
		}
		// The codes in SHORT_CODES are all different, so at most one entry matches. A code with no
		// short form is returned as it stands.
		return SHORT_CODES.entrySet().stream().filter(entry -> entry.getValue().equals(action_code)).map(Map.Entry::getKey)
				.findFirst().orElse(action_code);
	}

	public Double getActionValue() {
		// Tenths to big blinds: 25 gives 2.5. No amount gives 0.0.
		return action_value == null ? 0.0 : action_value / 10.0;
	}

	public Integer getAction_value() {
		return action_value;
	}

	/**
	 * The amount of the last bet or raise in the node id, which is what the players have put in
	 * when the street ends; 0 when there is none.
	 */
	public Integer getLastActionValue() {
		String[] segments = node_id.split(":");
		// i > 0 skips the root segment, so an id with only the root gives 0. "r:0:b30:c" gives 30.
		for (int i = segments.length - 1; i > 0; i--) {
			Matcher matcher = NODE_SEGMENT.matcher(segments[i]);
			// Only b or r with digits counts; a bare "r" is passed over.
			if (matcher.matches() && "br".contains(matcher.group(1)) && !matcher.group(2).isEmpty()) {
				return Integer.valueOf(matcher.group(2));
			}
		}
		return 0;
	}

	/**
	 * The solver's pot line: the chips of OOP, IP and the dead money, separated by spaces.
	 */
	public void setPotSizeLine(String potLine) {
		// "10 10 5" gives 25. An item that is not a number throws NumberFormatException.
		pot_size = Arrays.stream(potLine.trim().split("\\s+")).mapToInt(Integer::parseInt).sum();
	}

	public Integer getPotSize() {
		return pot_size;
	}

	public Double getEvValue() {
		return ev_value;
	}

	public void setEvValue(Double ev_value) {
		this.ev_value = ev_value;
	}

	public Double getProbability() {
		return probability;
	}

	public void setProbability(Double probability) {
		this.probability = probability;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Action getParentAction() {
		return parent_action;
	}

	public void setParentAction(Action parent_action) {
		this.parent_action = parent_action;
	}
}
