/*
 * Decides, for bomb-pot hands, whether hero's action should be overridden before normal strategy,
 * and rebuilds the situation key. isForcedAction checks a fold decided in a previous action, then
 * checks hero's win rate from HandRankService. It stores the reason and the action code in the
 * message and forcedAction fields, which callers read through getters. getNewSituation rewrites
 * the valid and usedIn5way flags on players and actions of the shared PlayerHolder. It returns
 * hero's position followed by one "vs" entry per included player.
 */
package jdp.team_play;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import jdp.general_elements.Action;
import jdp.general_elements.Player;
import jdp.general_elements.PlayerHolder;
import jdp.hand_rank.HandRankPayload;
import jdp.hand_rank.HandRankResult;
import jdp.hand_rank.HandRankService;
import jdp.utils.LogLevel;
import jdp.utils.Logger;
import lombok.Getter;

public class BombPotStrategyService {

    private final HandRankService handRankService;
    @Getter
    private String message = null;
    @Getter
    private String forcedAction = null;

    public BombPotStrategyService() {
       this.handRankService = new HandRankService();
    }

    /**
     * message and forcedAction are written only when true is returned, so after false they still
     * hold values from an earlier call.
     */
    public boolean isForcedAction(PlayerHolder playerHolder, List<Action> enemyActions) {
        if (playerHolder.isForceFold()) {
            this.message = "Force FOLD, decision in previous action";
            this.forcedAction = "r:0:f";
            return true;
        }
        HandRankPayload handRankPayload = new HandRankPayload(playerHolder);
        // Win rates need at least two active friendly players plus both hero and villain cards;
        // otherwise no override is made.
        if (playerHolder.countAllActiveFriendlyPlayers() < 2
                || Objects.isNull(handRankPayload.getHeroCards())
                || handRankPayload.getHeroCards().isEmpty()
                || handRankPayload.getVillainCards().isEmpty()) {
            return false;
        }

        HandRankResult handRankResult = handRankService.getPlayerWinProbabilities(handRankPayload);
        Logger.log(LogLevel.INFO, "BOMB_POT_STRATEGY",
                String.format("Hero win rate: %s vs other hands %s", handRankResult.getHeroWinPercentage(), handRankResult.getHandWinPercentage().toString()));

        // Below a 20 percent hero win rate the hand is given up. The fold code is used when a
        // raise happened in the previous round or any enemy action is RAISE or BET; otherwise the
        // check code is used.
        if (handRankResult.getHeroWinPercentage() < 20) {
            this.message = String.format(" Force FOLD/CHECK >>> Hero win rate: %s vs other hands %s", handRankResult.getHeroWinPercentage(), handRankResult.getHandWinPercentage().toString());
            if (playerHolder.isRaiseInPrevRound() || isRaiser(enemyActions)) {
                this.forcedAction = "r:0:f";
            } else {
                this.forcedAction = "r:0:k";
            }
            return true;
        }
        return false;
    }

    private List<String> getHighestVillain(Map<String, Double> handWinPercentage) {

        Optional<Map.Entry<String, Double>> maxEntry = handWinPercentage.entrySet().stream()
                .max(Map.Entry.comparingByValue());

        // Keys are bracketed lists, so the brackets are stripped and the rest is split on ", ".
        // For example, "[Ah, Kd]" becomes [Ah, Kd]. An empty map gives null.
        return maxEntry.map(stringDoubleEntry -> List.of(stringDoubleEntry.getKey().replace("[", "").replace("]", "").split(", "))).orElse(null);
    }

    public String getNewSituation(PlayerHolder playerHolder, List<Action> enemyActions, String recalculatedSituation) {

        String tmpSituation = playerHolder.getHeroPlayer().getPlayer_position();

        // Order matters here: all actions are invalidated, all players are reset to valid and
        // unused, enemies are marked used, and only then are the actions of used players made
        // valid again.
        playerHolder.getActionSequence().forEach(item -> item.setValid(false));
        playerHolder.getAllOrderedPlayers().forEach(item -> {item.setValid(true); item.setUsedIn5way(false);});
        playerHolder.getAllOrderedPlayers().stream().filter(item -> !item.isFriendly()).forEach(item -> item.setUsedIn5way(true));
        playerHolder.getAllActionSequence().stream().filter(item -> item.getPlayer().isUsedIn5way()).forEach(item -> item.setValid(true));

        // Players from the false-argument list are appended first. For example, hero BTN with [CO]
        // for true and [SB] for false gives "BTNvsSBvsCO".
        tmpSituation += this.buildSituation(playerHolder.getIncludedIn5WayPlayersByPosition(true), playerHolder.getIncludedIn5WayPlayersByPosition(false));
        // Must run after buildSituation, which marks the appended players as used. Active players
        // that are still unused become invalid.
        updateValidPlayers(playerHolder);

        Logger.log(LogLevel.INFO, "BOMB_POT_STRATEGY", "Current FLOP situation: " + playerHolder.getFlopTableSituation());
        Logger.log(LogLevel.INFO, "BOMB_POT_STRATEGY", "New situation: " + tmpSituation);

        return tmpSituation;
    }

    private boolean isRaiser(List<Action> enemyActions) {
        return enemyActions.stream().anyMatch(item -> item.action_code.equals("RAISE") || item.action_code.equals("BET"));
    }

    private String buildSituation(List<Player> playersBefore, List<Player> playersAfter) {
        StringBuilder tmpSituation = new StringBuilder();
        for (Player player : playersAfter) {
            tmpSituation.append(this.addPlayerInSituation(player));
        }
        for (Player player : playersBefore) {
            tmpSituation.append(this.addPlayerInSituation(player));
        }

        return tmpSituation.toString();
    }

    private void updateValidPlayers(PlayerHolder playerHolder) {
        playerHolder.getActiveOrderedPlayers().stream()
                .filter(item -> !item.isUsedIn5way())
                .forEach(item -> item.setValid(false));
    }

    private String addPlayerInSituation(Player player) {
        player.setUsedIn5way(true);
        return "vs"+player.getPlayer_position();
    }

}
