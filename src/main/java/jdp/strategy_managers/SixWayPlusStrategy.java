/*
 * Recomputes the hero's table situation string when five or more opponents are involved, narrowing
 * the field to four opponents. getNewSituation picks one of three selection routines: exclude5Way
 * when at most four enemy actions arrived, include5WayWithRaiser when someone raised or bet, and
 * include5Way otherwise. Each routine sets the usedIn5way flag on Player objects held by the
 * PlayerHolder. Those flags then decide which action-sequence entries stay valid, which players
 * buildSituation appends after the hero's position, and which active players updateValidPlayers
 * marks invalid. All state is shared through the PlayerHolder, and removeFolded edits the caller's
 * enemyActions list in place.
 */
package jdp.strategy_managers;

import java.util.ArrayList;
import java.util.List;

import jdp.general_elements.Action;
import jdp.general_elements.Player;
import jdp.general_elements.PlayerHolder;
import jdp.utils.LogLevel;
import jdp.utils.Logger;
import jdp.utils.Round;

public class SixWayPlusStrategy {

    //gives new situation in case of 5-6way
    public String getNewSituation(String tmp5WayPlusSituation, List<Action> enemyActions, PlayerHolder playerHolder, Round currentRound, String session_id) throws StrategyException {
        // The result starts with the hero's position; buildSituation appends one "vs" segment per
        // selected opponent.
        var tmpSituation = playerHolder.getHeroPlayer().getPlayer_position();

        // With four or fewer enemy actions, every acting player is kept, and exclude5Way only
        // drops selected players who did not act.
        if (enemyActions.size() <= 4) {
            for (Action action : enemyActions) {
                Player player = playerHolder.getActivePlayer(action.player_position);
                player.setUsedIn5way(true);
                player.setValid(true);
            }
            //now exclude not participating players
            exclude5Way(playerHolder, enemyActions);
            // All sequence entries are invalidated first and then re-validated from the full
            // sequence for selected players, so these two steps must run in this order.
            playerHolder.getActionSequence().forEach(pA -> pA.setValid(false));
            playerHolder.getAllActionSequence()
                    .stream()
                    .filter(pA -> pA.getPlayer().isUsedIn5way())
                    .forEach(pA -> pA.setValid(true));

            // buildSituation sets usedIn5way again on each player it appends, so
            // updateValidPlayers has to run after it.
            tmpSituation +=buildSituation(playerHolder.getIncludedIn5WayPlayersByPosition(true), playerHolder.getIncludedIn5WayPlayersByPosition(false), session_id);
            updateValidPlayers(playerHolder);
            Logger.log(LogLevel.INFO, "5WAY_CHANGE "+session_id, "New calculated situation: "+tmpSituation);
            // The five-six-way flag is cleared only on this branch.
            playerHolder.setFiveSixWay(false);
            return tmpSituation;
        } else {
            // removeFolded may delete fold actions from enemyActions, so the raise check below
            // sees the trimmed list.
            removeFolded(playerHolder, enemyActions, session_id);
            // check if raiser
            if (enemyActions.stream().anyMatch(p -> p.action_code.equals("RAISE") || p.action_code.equals("BET"))) {
                if (!canAdopt4WayStrategy(enemyActions)) {
                }
                playerHolder.getActionSequence().forEach(pA -> pA.setValid(false));
                // Every ordered player is reset to valid and unselected, so the include routine
                // starts from a clean set of usedIn5way flags.
                playerHolder.getAllOrderedPlayers().forEach(p -> {p.setValid(true); p.setUsedIn5way(false);});
                include5WayWithRaiser(playerHolder, enemyActions);
                playerHolder.getAllActionSequence()
                        .stream()
                        .filter(pA -> pA.getPlayer().isUsedIn5way())
                        .forEach(pA -> pA.setValid(true));


                tmpSituation +=buildSituation(playerHolder.getIncludedIn5WayPlayersByPosition(true), playerHolder.getIncludedIn5WayPlayersByPosition(false), session_id);
                updateValidPlayers(playerHolder);
                Logger.log(LogLevel.INFO, "5WAY_CHANGE "+session_id, "New calculated situation: "+tmpSituation);
                return tmpSituation;
            }

            playerHolder.getActionSequence().forEach(pA -> pA.setValid(false));
            playerHolder.getAllOrderedPlayers().forEach(p -> {p.setValid(true); p.setUsedIn5way(false);});
            include5Way(playerHolder, enemyActions, !playerHolder.getActionSequence().isEmpty());
            playerHolder.getAllActionSequence()
                    .stream()
                    .filter(pA -> pA.getPlayer().isUsedIn5way())
                    .forEach(pA -> pA.setValid(true));

            tmpSituation +=buildSituation(playerHolder.getIncludedIn5WayPlayersByPosition(true), playerHolder.getIncludedIn5WayPlayersByPosition(false), session_id);
            updateValidPlayers(playerHolder);
            Logger.log(LogLevel.INFO, "5WAY_CHANGE "+session_id, "Calculated situation: "+tmpSituation);
            return tmpSituation;
        }
    }

    /**
     * Yields exactly four "vs" segments when enough players exist: the first 4 - b entries of
     * playersAfter, then up to four of playersBefore. Example: with two players before (P1, P2)
     * and after (P3, P4), the result is "vsP3vsP4vsP1vsP2".
     */
    private String buildSituation(List<Player> playersBefore, List<Player> playersAfter, String session_id) {
        // Only logged; the method still builds a four-segment string.
        if ((playersBefore.size() + playersAfter.size()) > 4) {
            Logger.log(LogLevel.INFO, "SIX_WAY_ERROR "+session_id, "Too many players in situation");
        }

        var tmpSituation = "";
        // playersAfter must hold at least 4 - playersBefore.size() entries, otherwise get throws
        // IndexOutOfBoundsException.
        if (playersBefore.size() < 4) {
            for (int i = 0; i< 4 - playersBefore.size(); i++) {
                tmpSituation +=addPlayerInSituation(playersAfter.get(i));
            }
        }
        // Same as min(size, 4).
        int count = playersBefore.size() < 5 ? playersBefore.size() : 4;
        for (int i = 0; i< count; i++) {
            tmpSituation +=addPlayerInSituation(playersBefore.get(i));
        }
        return tmpSituation;
    }

    /**
     * Only ever invalidates; players still marked usedIn5way keep whatever validity they already
     * had.
     */
    private void updateValidPlayers(PlayerHolder playerHolder) {
        playerHolder.getActiveOrderedPlayers().stream().filter(p -> !p.isUsedIn5way()).forEach(p -> p.setValid(false));
    }

    /**
     * The count is checked before each fold, so folds stop once five players remain. Example: 7
     * active and 3 folds gives 6, then 5, and the third fold is left in enemyActions.
     */
    private void removeFolded(PlayerHolder playerHolder, List<Action> enemyActions, String session_id) throws StrategyException {
        int activePlayerCount = playerHolder.getActiveOrderedPlayers().size();
        List<Action> actionsToBeRemoved = new ArrayList<>();
        for (var action : enemyActions.stream().filter(p-> p.action_code.equals("FOLD")).toList()) {
            if (activePlayerCount == 5) {
                playerHolder.setFiveSixWay(false);
                break;
            }
            Player player = playerHolder.getActivePlayer(action.player_position);
            // A folding raiser stays active and its fold action stays in enemyActions.
            if (!player.isRaiser()) {
                player.setActive(false);
                player.setValid(false);
                activePlayerCount --;

                Logger.log(LogLevel.INFO, "5WAY_CHANGE " + session_id, "Remove folded: " + action.player_position);
                actionsToBeRemoved.add(action);
            }
        }
        // enemyActions must be a mutable list.
        enemyActions.removeAll(actionsToBeRemoved);
        // Checked after the folds are applied, so the exception is thrown only when more than five
        // players are still active.
        if (playerHolder.isRaiseInPrevRound() && playerHolder.getActiveOrderedPlayers().size() > 5) {
            throw new StrategyException("5WAY_CHANGE_ERROR too many players");
        }
    }

    /**
     * True when at most four actions sit at or after the first raise or bet. Example: with six
     * actions and the raise at index 1, five qualify, so the result is false.
     */
    private boolean canAdopt4WayStrategy(List<Action> enemyActions) {
        var raiserIndex = getRaiserIndex(enemyActions);
        int i = 0;
        int count = 0;
        for (var action : enemyActions) {
            if (count >= raiserIndex) {
                i++;
            }
            count++;
        }
        return i <= 4;
    }

    private void exclude5Way(PlayerHolder playerHolder, List<Action> enemyActions) {
        var included5Way = playerHolder.getAllOrderedPlayers().stream().filter(Player::isUsedIn5way).toList();
        var includedCount = included5Way.size();
        var enemyActionPositions = enemyActions.stream().map(p -> p.player_position).toList();
        for (var player : included5Way) {
            // Stops only when the count equals five; a count that starts below five never reaches
            // it, so every qualifying player is dropped.
            if (includedCount == 5) {
                break;
            }
            // The hero, raisers and players with an action in this batch are never dropped.
            if (!player.isHero() && !player.isRaiser() && !enemyActionPositions.contains(player.getPlayer_position())) {
                player.setUsedIn5way(false);
                includedCount --;
            }
        }

    }

    // two pass
    // first pass: raisers and non-friendly players
    // second pass: the other friendly players, from behind
    private void include5Way(PlayerHolder playerHolder, List<Action> enemyActions, boolean firstAction) {
        // first pass
        int i = 0;
        // First pass, in action order: raisers and non-friendly players are selected until four
        // are chosen.
        for (var action : enemyActions) {
            var activePlayer = playerHolder.getActivePlayer(action.player_position);
            if (activePlayer.isRaiser() || !activePlayer.isFriendly()) {
                i++;
                activePlayer.setUsedIn5way(true);
            }
            if (i == 4) {
                return;
            }
        }

        if (i < 4) {
            // second pass
            for (int y = enemyActions.size()-1; y >=0; y--) {
                Action action = enemyActions.get(y);
                Player activePlayer = playerHolder.getActivePlayer(action.player_position);
                if (activePlayer.isFriendly() && !activePlayer.isRaiser()) {
                    i++;
                    activePlayer.setUsedIn5way(true);
                }
                if (i == 4) {
                    return;
                }
            }
        }
    }

    /**
     * First pass takes every action from the first raise or bet onward, plus any raiser, with no
     * cap. When fewer than four result, actions before the raise fill the rest, nearest first.
     * Example: with six actions and the raise at index 3, indices 3, 4 and 5 are picked, then
     * index 2 makes four.
     */
    private void include5WayWithRaiser(PlayerHolder playerHolder, List<Action> enemyActions) {
        // first pass
        int i = 0;
        var raiserIndex = getRaiserIndex(enemyActions);
        int count = 0;
        for (var action : enemyActions) {
            var activePlayer = playerHolder.getActivePlayer(action.player_position);
            if (count >= raiserIndex || activePlayer.isRaiser()) {
                i++;
                activePlayer.setUsedIn5way(true);
            }
            count++;
        }

        if (i < 4) {
            // second pass
            for (int y = enemyActions.size()-1; y >=0; y--) {
                var action = enemyActions.get(y);
                if (y < raiserIndex) {
                    i++;
                    playerHolder.getActivePlayer(action.player_position).setUsedIn5way(true);
                }
                if (i == 4) {
                    break;
                }
            }
        }
    }


    /**
     * Optional.get throws NoSuchElementException when there is no RAISE or BET; both callers run
     * only after anyMatch has found one.
     */
    private int getRaiserIndex(List<Action> enemyActions) {
        var action = enemyActions.stream().filter(p -> "RAISE".equals(p.action_code) || "BET".equals(p.action_code)).findFirst().get();
        return enemyActions.indexOf(action);
    }

    /**
     * Marking the player here is what lets updateValidPlayers keep it valid.
     */
    private String addPlayerInSituation(Player player) {
        player.setUsedIn5way(true);
        return "vs"+player.getPlayer_position();
    }
}
