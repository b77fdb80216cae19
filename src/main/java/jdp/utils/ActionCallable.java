package jdp.utils;

import java.util.List;

import jdp.general_elements.Action;
import jdp.strategy_managers.StrategyException;

/**
 * Receives either one chosen action or the full list of actions. Both defaults do nothing, so a
 * caller overrides the one it expects.
 */
public abstract class ActionCallable {

	/**
	 * A caller that overrides only this one does not see list results.
	 */
	public void call(Action result) throws StrategyException {
	}

	public void call(List<Action> result) throws StrategyException {
	}
}
