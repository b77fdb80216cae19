/*
 * Post-flop team-play override for heads-up spots. applyTeamPlay first stores JdpStrategy's
 * suspicion warning as the message. When the selected action is FOLD against a small enemy bet, it
 * asks HandRankService for hero's hand strength on the current board. If that strength clears a
 * per-round threshold, the last recorded enemy action is rewritten as a CHECK and the action list
 * is forced to CALL.
 */
package jdp.team_play;

import java.util.List;
import java.util.Objects;

import jdp.general_elements.Action;
import jdp.general_elements.PlayerAction;
import jdp.general_elements.PlayerHolder;
import jdp.hand_rank.HandRankService;
import jdp.hand_rank.NutHandHolder;
import jdp.strategy_managers.StrategyManager;
import jdp.utils.ActionType;
import jdp.utils.LogLevel;
import jdp.utils.Logger;
import jdp.utils.Round;
import lombok.Getter;

public class PostFlopTeamPlayService extends AbstractTeamPlay implements TeamPlayService {

    private final HandRankService handRankService;
    @Getter
    private String message;

    public PostFlopTeamPlayService() {
        this.handRankService = new HandRankService();
    }

    public List<Action> applyTeamPlay(List<Action> actions, StrategyManager strategyManager) {
        this.message = JdpStrategy.checkSuspicionAction(actions);
        PlayerHolder playerHolder = strategyManager.getPlayerHolder();
        // Without a selected action there is nothing to override.
        Action selectedAction = actions.stream().filter(Action::isSelected).findFirst().orElse(null);
        if (Objects.isNull(selectedAction)) {
            return actions;
        }
        if (isHUStrategy(selectedAction, playerHolder)) {
            return applyHUStrategy(actions, playerHolder, strategyManager.getCurrentRound());
        }
        return actions;
    }

    // Heads-up: hero would fold against an enemy bet below 15% of the pot
    private boolean isHUStrategy(Action selectedAction, PlayerHolder playerHolder) {
        if (Objects.nonNull(selectedAction) && "FOLD".equals(selectedAction.action_code)
                && playerHolder.getActiveOrderedPlayers().size() == 2 && !playerHolder.getActionSequence().isEmpty()) {
            // Only the last action in the sequence is examined. It must be a BET with an amount,
            // and the pot must parse as a positive number.
            PlayerAction playerAction = playerHolder.getActionSequence().get(playerHolder.getActionSequence().size()-1);
            if (playerAction.getAction().equals(ActionType.BET) && Objects.nonNull(playerAction.getAmount())
                    && Objects.nonNull(playerHolder.getPot()) && !playerHolder.getPot().isBlank() && Double.parseDouble(playerHolder.getPot()) > 0) {
                // The amount is divided by 10, and that bet is subtracted from the pot to get the
                // pot before it. For example, amount "60" and pot "46" give a bet of 6 and a pot
                // of 40, which is 15 percent and so not below 15.
                double bet = Double.parseDouble(playerAction.getAmount())/10;
                double pot = Double.parseDouble(playerHolder.getPot()) - bet;
                Logger.log(LogLevel.INFO, "HU_STRATEGY", "POT: " + pot + " enemy BET:" + bet);
                return ((bet/pot) * 100) < 15;
            }
        }
        return false;
    }

    private List<Action> applyHUStrategy(List<Action> actions, PlayerHolder playerHolder, Round currentRound) {
        PlayerAction playerAction = playerHolder.getActionSequence().get(playerHolder.getActionSequence().size()-1);
        NutHandHolder nutHandHolder = handRankService.getNutsFull(playerHolder.getFlopCards(), playerHolder.getTurnCard(), playerHolder.getRiverCard());
        Double handStrength = nutHandHolder.getHandStrength(playerHolder.getHeroHand());
        Logger.log(LogLevel.INFO, "HU_STRATEGY", "Board: " + String.join("", playerHolder.getFlopCards() + playerHolder.getTurnCard() + playerHolder.getRiverCard()
        + " hero hand:" + playerHolder.getHeroHand().toString() + " strength: " + handStrength));
        // Weaker hands keep the FOLD. The required strength rises by street: 5 on the flop, 10 on
        // the turn, 25 on the river. In any other round no threshold applies.
        if (handStrength < 25 && Round.RIVER.equals(currentRound)) { return actions; }
        if (handStrength < 10 && Round.TURN.equals(currentRound)) { return actions; }
        if (handStrength < 5 && Round.FLOP.equals(currentRound)) { return actions; }
        // Appends to the suspicion warning set in applyTeamPlay.
        this.message += "HU min bet strategy applied, FOLD>>CALL";
        Logger.log(LogLevel.INFO, "HU_STRATEGY", this.message);
        // The enemy BET in the shared sequence is replaced by a CHECK with an empty amount, which
        // changes what later code reads from PlayerHolder.
        playerHolder.setSetHeroActionCheck(true);
        playerAction.setAction(ActionType.CHECK);
        playerAction.setAmount("");
        return forceCall(actions);
    }
}
