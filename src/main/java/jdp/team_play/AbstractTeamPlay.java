/*
 * Shared helpers that let team-play services read and override the action a strategy selected. The
 * reader methods return a probability as an int: they scan the list for the given action codes and
 * return 0 when none match. The force methods first clear every selection and then mark at most
 * one action, so afterwards no more than one entry is selected. forceCall and forceAllIn may
 * append a synthetic action first. Lists are changed in place and also returned, so calls can be
 * chained.
 */
package jdp.team_play;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import jdp.general_elements.Action;

public abstract class AbstractTeamPlay {

    protected void resetActions(List<Action> actions) {
        actions.forEach(item -> item.setSelected(false));
    }

    protected int getFoldProbability(List<Action> actions) {
        return getActionProbability(actions, "FOLD");
    }

    protected int getCheckProbability(List<Action> actions) {
        return getActionProbability(actions, "CHECK");
    }

    /**
     * Returns the probability of whichever CHECK or FOLD entry is most likely, not their sum. For
     * example, CHECK 30 and FOLD 55 give 55.
     */
    protected int getCheckFoldProbability(List<Action> actions) {
        return Optional.ofNullable(getHighestProbabilityAction(actions, List.of("CHECK", "FOLD")))
                .map(action -> action.probability.intValue())
                .orElse(0);
    }

    protected int getCheckCallProbability(List<Action> actions) {
        return Optional.ofNullable(getHighestProbabilityAction(actions, List.of("CHECK", "CALL")))
                .map(action -> action.probability.intValue())
                .orElse(0);
    }

    protected int getRaiseCallProbability(List<Action> actions) {
        return Optional.ofNullable(getHighestProbabilityAction(actions, List.of("RAISE", "CALL")))
                .map(action -> action.probability.intValue())
                .orElse(0);
    }

    protected int getCallProbability(List<Action> actions) {
        return getActionProbability(actions, "CALL");
    }

    /**
     * Several entries can share a code, so the largest probability wins. Entries with a null
     * probability are skipped, and no match gives 0.
     */
    private int getActionProbability(List<Action> actions, String action) {
        return actions.stream()
                .filter(item -> action.equals(item.action_code))
                .map(item -> item.probability)
                .filter(Objects::nonNull)
                .mapToInt(Number::intValue)
                .max()
                .orElse(0);
    }

    protected int getHighestRaiseProbability(List<Action> actions) {
        return Optional.ofNullable(getHighestProbabilityAction(actions, List.of("RAISE", "BET")))
                .map(action -> action.probability.intValue())
                .orElse(0);
    }

    /**
     * Picks the RAISE or BET with the largest action_value but returns that action's probability,
     * not its value.
     */
    protected int getHighestRaiseValue(List<Action> actions) {
        return Optional.ofNullable(getHighestValueAction(actions, List.of("RAISE", "BET")))
                .map(action -> action.probability.intValue())
                .orElse(0);
    }

    protected List<Action> forceFoldOrCheck(List<Action> actions) {
        return forceAction(actions, List.of("FOLD", "CHECK"));
    }

    /**
     * When neither CALL nor CHECK exists, a zero-value CALL is appended, so the list must be
     * modifiable here. The first CALL or CHECK in list order is then selected.
     */
    protected List<Action> forceCall(List<Action> actions) {
        if (actions.stream().noneMatch(item -> List.of("CALL", "CHECK").contains(item.action_code))) {
            actions.add(getCallAction());
        }
        return forceAction(actions, List.of("CALL", "CHECK"));
    }

    /**
     * Selection follows list order, not the order of actionCodes. In forceFoldOrCheck, a CHECK
     * listed before a FOLD is the one chosen.
     */
    private List<Action> forceAction(List<Action> actions, List<String> actionCodes) {
        resetActions(actions);
        actions.stream()
                .filter(item -> actionCodes.contains(item.action_code))
                .findFirst()
                .ifPresent(item -> item.setSelected(true));

        return actions;
    }

    protected List<Action> forceRaise(List<Action> actions) {
        resetActions(actions);
        Action highestRaise = getHighestProbabilityAction(actions, List.of("RAISE", "BET"));
        if (highestRaise != null) {
            highestRaise.setSelected(true);
        }

        return actions;
    }

    protected List<Action> forceCallRaise(List<Action> actions) {
        resetActions(actions);
        Action highestRaise = getHighestProbabilityAction(actions, List.of("RAISE", "CALL"));
        if (highestRaise != null) {
            highestRaise.setSelected(true);
        }

        return actions;
    }

    /**
     * A synthetic RAISE is appended only when no RAISE exists; a BET alone does not stop the
     * append. The RAISE or BET with the largest action_value is then selected.
     */
    protected List<Action> forceAllIn(List<Action> actions) {
        resetActions(actions);
        if (actions.stream().noneMatch(item -> item.action_code.equals("RAISE"))) {
            actions.add(getAllInAction());
        }
        Action highestRaise = getHighestValueAction(actions, List.of("RAISE", "BET"));
        if (highestRaise != null) {
            highestRaise.setSelected(true);
        }
        return actions;
    }

    private Action getAllInAction() {
        Action allIn = new Action("r:0");
        allIn.action_code = "RAISE";
        allIn.action_value = 99999;
        allIn.probability = 0.0;
        return allIn;
    }

    private Action getCallAction() {
        Action call = new Action("r:0");
        call.action_code = "CALL";
        call.action_value = 0;
        call.probability = 0.0;
        return call;
    }

    /**
     * Returns null when no entry matches, so callers wrap the result in Optional or check it for
     * null.
     */
    protected Action getHighestProbabilityAction(List<Action> actions, List<String> actionCodes) {
        return actions.stream()
                .filter(item -> actionCodes.contains(item.action_code))
                .max(Comparator.comparing(Action::getProbability))
                .orElse(null);
    }

    protected Action getHighestValueAction(List<Action> actions, List<String> actionCodes) {
        return actions.stream()
                .filter(item -> actionCodes.contains(item.action_code))
                .max(Comparator.comparing(Action::getAction_value))
                .orElse(null);
    }


}
