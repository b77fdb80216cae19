/*
 * Contract for team-play services: take the strategy's action list, possibly change its selection,
 * and report why through getMessage.
 */
package jdp.team_play;

import java.util.List;

import jdp.general_elements.Action;
import jdp.strategy_managers.PreflopFileException;
import jdp.strategy_managers.StrategyManager;

public interface TeamPlayService {
    public List<Action> applyTeamPlay(List<Action> actions, StrategyManager strategyManager) throws PreflopFileException;
    public String getMessage();
}
