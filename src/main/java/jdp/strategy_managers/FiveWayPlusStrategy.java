/*
 * Recomputes the opponent part of the hero's situation string when several opponents have acted,
 * by choosing which players count and updating their flags in the shared PlayerHolder.
 * getNewSituation picks a branch from the number of enemy actions and whether any of them is a
 * RAISE or BET. Helper methods then set usedIn5way, valid and active on players, trim the
 * enemyActions list in place, and reset or restore action-sequence validity. buildSituation and
 * updateValidPlayers read usedIn5way, so the selection helpers must run before them.
 */
package jdp.strategy_managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jdp.general_elements.Action;
import jdp.general_elements.Player;
import jdp.general_elements.PlayerHolder;
import jdp.utils.LogLevel;
import jdp.utils.Logger;
import jdp.utils.Round;

/**
 * Holds no fields; all state it reads or changes lives in the PlayerHolder, the Player objects and
 * the caller's enemyActions list.
 */
public class FiveWayPlusStrategy {

    /**
     * Returns the hero position followed by one "vs"+position piece per chosen opponent. In the
     * no-bet branch with an existing action sequence it returns tmp5WayPlusSituation unchanged. It
     * throws StrategyException when more than three actions start at the first bet/raise, or when
     * too many players stay active after a raise in the previous round.
     */
    public String getNewSituation(
            String tmp5WayPlusSituation, List<Action> enemyActions, PlayerHolder playerHolder, Round currentRound,
            String session_id
    ) throws StrategyException {
        String tmpSituation = playerHolder.getHeroPlayer().getPlayer_position();
        // With three or fewer enemy actions, every acting player is kept and marked valid before
        // trimming.
        if (enemyActions.size() <= 3) {
            //Case 1
            for (Action action : enemyActions) {
                Player player = playerHolder.getActivePlayer(action.player_position);
                player.setUsedIn5way(true);
                player.setValid(true);
            }
            // Runs after the marking loop, so the players who just acted are already flagged and
            // exclude5Way keeps them.
            exclude5Way(playerHolder, enemyActions);
            // Invalidates every current sequence entry first, then re-validates every action of
            // kept players; doing this in the other order would undo the re-validation.
            playerHolder.getActionSequence().forEach(p -> p.setValid(false));
            playerHolder.getAllActionSequence().stream().filter(p -> p.getPlayer().isUsedIn5way()).forEach(p -> p.setValid(true));
            tmpSituation += buildSituation(
                    playerHolder.getIncludedIn5WayPlayersByPosition(true), playerHolder.getIncludedIn5WayPlayersByPosition(false)
            );
            updateValidPlayers(playerHolder);
            Logger.log(LogLevel.INFO, "5WAY_CHANGE " + session_id, "New calculated situation: " + tmpSituation);
            playerHolder.setFiveSixWay(false);
            return tmpSituation;
        } else {
            //Case 2
            if (!playerHolder.getActionSequence().isEmpty() && enemyActions.stream().noneMatch(p -> p.action_code.equals("RAISE") || p.action_code.equals("BET") )) {
                enemyActions.removeIf(p -> Objects.isNull(playerHolder.getActivePlayer(p.player_position)));
                return tmp5WayPlusSituation;
            } else {
                // Folds are taken out first, so the bet/raise test and the selection below see
                // only remaining players.
                removeFolded(playerHolder, enemyActions, session_id);
                if (enemyActions.stream().anyMatch(p -> p.action_code.equals("RAISE") || p.action_code.equals("BET") )) {
                    //CASE 2.1 && 2.2
                    if(!canAdopt4WayStrategy(enemyActions)) {
                        throw new StrategyException("5WAY_CHANGE_ERROR " + session_id + " >> Too many actions after bet/raise");
                    } else {
                        playerHolder.getActionSequence().forEach(p -> p.setValid(false));
                        // Each ordered player is reset to valid and unselected, so the selection
                        // below starts from scratch.
                        playerHolder.getAllOrderedPlayers().forEach(p -> {
                            p.setValid(true);
                            p.setUsedIn5way(false);
                        });
                        include5WayWithRaiser(playerHolder, enemyActions);
                        playerHolder.getAllActionSequence().stream().filter(p -> p.getPlayer().isUsedIn5way()).forEach(p -> p.setValid(true));
                        tmpSituation += buildSituation(
                                playerHolder.getIncludedIn5WayPlayersByPosition(true), playerHolder.getIncludedIn5WayPlayersByPosition(false)
                        );
                        updateValidPlayers(playerHolder);
                        Logger.log(LogLevel.INFO, "5WAY_CHANGE " + session_id, "New calculated situation: " + tmpSituation);
                        return tmpSituation;
                    }
                } else {
                    //CASE 2.3
                    playerHolder.getActionSequence().forEach(p -> p.setValid(false));
                    playerHolder.getAllOrderedPlayers().forEach(p -> {
                        p.setValid(true);
                        p.setUsedIn5way(false);
                    });
                    include5Way(playerHolder, enemyActions);
                    playerHolder.getAllActionSequence().stream().filter(p -> p.getPlayer().isUsedIn5way()).forEach(p -> p.setValid(true));
                    tmpSituation += buildSituation(
                            playerHolder.getIncludedIn5WayPlayersByPosition(true), playerHolder.getIncludedIn5WayPlayersByPosition(false)
                    );
                    updateValidPlayers(playerHolder);
                    Logger.log(LogLevel.INFO, "5WAY_CHANGE " + session_id, "Calculated situation: " + tmpSituation);
                    return tmpSituation;
                }
            }
        }
    }

    /**
     * Pieces from playersAfter come first, then up to three from playersBefore. Example: hero
     * position H, playersBefore [B1], playersAfter [A1, A2] gives "vsA1vsA2vsB1", returned and
     * appended to H.
     */
    private String buildSituation(List<Player> playersBefore, List<Player> playersAfter) {
        String tmpSituation = "";
        if (playersBefore.size() < 3) {
            for (int i = 0; i < 3 - playersBefore.size(); i++) {
                tmpSituation += addPlayerInSituation(playersAfter.get(i));
            }
        }
        // count is min(size, 3): sizes 0 to 3 are used as is, and 4 or more is capped at 3.
        int count = playersBefore.size() < 4 ? playersBefore.size() : 3;
        for (int i = 0; i < count; i++) {
            tmpSituation += addPlayerInSituation(playersBefore.get(i));
        }
        return tmpSituation;
    }

    private void updateValidPlayers(PlayerHolder playerHolder) {
        // Only players still active are touched; players dropped from the selection stop being
        // valid.
        playerHolder.getActiveOrderedPlayers().stream().filter(p -> !p.isUsedIn5way()).forEach(p -> p.setValid(false));
    }

    private void removeFolded(PlayerHolder playerHolder, List<Action> enemyActions, String session_id)
            throws StrategyException
    {
        int activePlayerCount = playerHolder.getActiveOrderedPlayers().size();
        List<Action> actionsToBeRemoved = new ArrayList<>();
        // Iterates a filtered snapshot, and removals from enemyActions are deferred to after the
        // loop.
        for (Action action : enemyActions.stream().filter(p -> p.action_code.equals("FOLD")).toList()) {
            // Stops removing once four players remain. Example: 6 active with three folds removes
            // two (6→5→4), then breaks and clears the fiveSixWay flag; the third FOLD stays in
            // enemyActions.
            if (activePlayerCount == 4) {
                playerHolder.setFiveSixWay(false);
                break;
            }
            Player player = playerHolder.getActivePlayer(action.player_position);
            player.setActive(false);
            player.setValid(false);
            activePlayerCount--;
            Logger.log(LogLevel.INFO, "5WAY_CHANGE " + session_id, "Remove folded: " + action.player_position);
            actionsToBeRemoved.add(action);
        }
        enemyActions.removeAll(actionsToBeRemoved);
        // Checked after the folds are removed, so it fails only if more than four players are
        // still active.
        if (playerHolder.isRaiseInPrevRound() && playerHolder.getActiveOrderedPlayers().size() > 4) {
            throw new StrategyException("5WAY_CHANGE_ERROR too many players");
        }
    }

    private boolean canAdopt4WayStrategy(List<Action> enemyActions) {
        int raiserIndex = getRaiserIndex(enemyActions);
        int i = 0, count = 0;
        for (Action action : enemyActions) {
            // i ends as the number of actions from the first bet/raise onward, i.e. size minus
            // raiserIndex. Example: 6 actions with the raiser at index 2 gives 4, so this returns
            // false.
            if (count >= raiserIndex) i++;
            count++;
        }
        return i <= 3;
    }

    private void exclude5Way(PlayerHolder playerHolder, List<Action> enemyActions) {
        List<Player> included5Way = playerHolder.getAllOrderedPlayers().stream().filter(Player::isUsedIn5way).toList();
        int includedCount = included5Way.size();
        List<String> enemyActionPositions = enemyActions.stream().map(p -> p.player_position).toList();
        for (Player player : included5Way) {
            // Unmarks players in ordered-player order until exactly four stay selected; the hero
            // and players with an enemy action are never unmarked.
            if (includedCount == 4) break;
            if (!(player.isHero() || enemyActionPositions.contains(player.getPlayer_position()))) {
                player.setUsedIn5way(false);
                includedCount--;
            }
        }
    }

    private void include5WayWithRaiser(PlayerHolder playerHolder, List<Action> enemyActions) {
        // Marks the raiser and everyone acting after it, then fills up to three from before the
        // raiser, latest first. Example: 5 actions, raiser at 3: indices 3 and 4 are marked (i=2),
        // then the backward walk skips 4 and 3 and marks 2.
        int raiserIndex = getRaiserIndex(enemyActions);
        int i = 0, count = 0;
        for (Action action : enemyActions) {
            if (count >= raiserIndex) {
                i++;
                playerHolder.getActivePlayer(action.player_position).setUsedIn5way(true);
            }
            count++;
        }
        if (i < 3) {
            for (int y = enemyActions.size() - 1; y >= 0; y--) {
                Action action = enemyActions.get(y);
                if (y < raiserIndex) {
                    i++;
                    playerHolder.getActivePlayer(action.player_position).setUsedIn5way(true);
                }
                if (i == 3) {
                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Picks up to three opponents: raisers first, then other non-friendly players in action order,
     * then the other friendly players from the last action backwards.
     */
    private void include5Way(PlayerHolder playerHolder, List<Action> enemyActions) {
        // One counter is shared by all three passes, so the total selected stays capped at three.
        int i = 0;
        for (Action action : enemyActions) {
            Player activePlayer = playerHolder.getActivePlayer(action.player_position);
            if (activePlayer.isRaiser()) {
                i++;
                activePlayer.setUsedIn5way(true);
            }
            if (i == 3) break;
        }
        if(i < 3) {
            for (Action action : enemyActions) {
                Player activePlayer = playerHolder.getActivePlayer(action.player_position);
                if (activePlayer.isRaiser() || activePlayer.isFriendly()) continue;;
                i++;
                activePlayer.setUsedIn5way(true);
                if (i == 3) break;
            }
        }
        if(i < 3) {
            // Walking backwards prefers friendly players who acted later.
            for (int y = enemyActions.size() - 1; y >= 0; y--) {
                Action action = enemyActions.get(y);
                Player activePlayer = playerHolder.getActivePlayer(action.player_position);
                if(activePlayer.isFriendly() && !activePlayer.isRaiser()) {
                    i++;
                    activePlayer.setUsedIn5way(true);
                }
                if (i == 3) {
                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Same idea with a cap of four: raisers and non-friendly players in action order, then
     * friendly non-raisers from the last action backwards. firstAction is not read.
     */
    private void include5Way(PlayerHolder playerHolder, List<Action> enemyActions, boolean firstAction) {
        int i = 0;
        for (Action action : enemyActions) {
            Player activePlayer = playerHolder.getActivePlayer(action.player_position);
            if (activePlayer.isRaiser() || !activePlayer.isFriendly()) {
                i++;
                activePlayer.setUsedIn5way(true);
            }
            if (i == 4) break;
        }
        if(i < 4) {
            for (int y = enemyActions.size() - 1; y >= 0; y--) {
                Action action = enemyActions.get(y);
                Player activePlayer = playerHolder.getActivePlayer(action.player_position);
                if(activePlayer.isFriendly() && !activePlayer.isRaiser()) {
                    i++;
                    activePlayer.setUsedIn5way(true);
                }
                if (i == 4) {
                    return;
                }
            }
        } else {
            return;
        }
    }

    private int getRaiserIndex(List<Action> enemyActions) {
        // get() throws if no RAISE or BET is present; both callers run only after anyMatch found
        // one in the same list.
        Action action = enemyActions.stream().filter(p -> "RAISE".equals(p.action_code) || "BET".equals(p.action_code)).findFirst().get();
        return enemyActions.indexOf(action);
    }

    private String addPlayerInSituation(Player player) {
        // Building the string also marks the player as selected, so every listed player ends up
        // with usedIn5way set.
        player.setUsedIn5way(true);
        return "vs" + player.getPlayer_position();
    }

}
