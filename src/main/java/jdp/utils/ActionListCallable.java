/*
 * Single-method callback for a list of actions, so a lambda fits.
 */
package jdp.utils;

import java.util.List;

import jdp.general_elements.Action;
import jdp.strategy_managers.StrategyException;

public interface ActionListCallable {
	void call(List<Action> actions) throws StrategyException;
}
