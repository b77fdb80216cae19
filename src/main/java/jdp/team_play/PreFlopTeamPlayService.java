/*
 * Pre-flop team-play override that may replace the strategy's selected action using cards known
 * from friendly players. Hero's aces and friends' aces are counted. Numbered rules are then tried
 * in a fixed order, each returning as soon as it matches, so earlier rules shadow later ones. Most
 * rules call the force helpers of AbstractTeamPlay on the given list, but rule 2 returns a fresh
 * action list loaded for an ace hand. Every step appends to message, which is reset at the start
 * of each call.
 */
package jdp.team_play;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import jdp.general_elements.Action;
import jdp.general_elements.Player;
import jdp.general_elements.PlayerHolder;
import jdp.strategy_managers.LocalPreflopStrategy;
import jdp.strategy_managers.PreflopFileException;
import jdp.strategy_managers.StrategyManager;
import jdp.utils.HandCompare;
import lombok.Getter;

public class PreFlopTeamPlayService extends AbstractTeamPlay implements TeamPlayService {

    @Getter
    private String message = "";
    private static final Set<Character> VALID_RANKS = Set.of('K', 'Q');

    public List<Action> applyTeamPlay(List<Action> actions, StrategyManager strategyManager) throws PreflopFileException {
        // Rules are checked in order; the first matching rule decides the action

        this.message = "";

        Action selectedAction = actions.stream().filter(Action::isSelected).findFirst().orElse(null);
        if (Objects.isNull(selectedAction)) {
            return actions;
        }

        PlayerHolder playerHolder = strategyManager.getPlayerHolder();
        // Team play needs at least one friendly player among all ordered players.
        if (playerHolder.getAllOrderedPlayers().stream().noneMatch(Player::isFriendly)) { return actions; }

        // Counts cards that contain "A" anywhere in the string, so each card holding an ace counts
        // once.
        int heroAceCount = (int) playerHolder.getHeroPlayer().getCards().stream().filter(card -> card.contains("A")).count();
        this.message = "Hero Ace count: " + heroAceCount;
        int friendsAceCount = playerHolder.getKnownCards().stream().filter(card -> card.contains("A")).toList().size();
        this.message += " Friends Ace count: " + friendsAceCount;

        // Rule 0.5: a RAISE is reduced to a CALL when a friend is in the pot and hero's hand is
        // not the best against the known cards.
        if (("RAISE".equals(selectedAction.action_code)) && playerHolder.isFriendInPot() && !HandCompare.isHeroHandBest(playerHolder.getHeroPlayer().getCards(), playerHolder.getActivePlayersKnownCards())) {
            this.message += " raiser is friend, hero action changed to CALL ";
            this.message += " (RULE no.: 0.5)";
            return forceCall(actions);
        }

        // Runs after rule 0.5, so only later rules see this bonus. Two or more known K or Q cards,
        // for example Kh and Qs, add one to the friends' ace count.
        if (playerHolder.getKnownCards().stream().filter(card -> VALID_RANKS.contains(card.charAt(0))).count() > 1) {
            friendsAceCount += 1;
            message += " + 1 Ace for friends (K or Q found in known cards): ";
        }

        // Rule 1 needs aces on both sides, an enemy in the pot, a max loss under 50, and hero's
        // hand being the best.
        if (friendsAceCount > 0 && heroAceCount > 0 && playerHolder.isEnemyInPot() && strategyManager.getMaxLoss() < 50 &&
                HandCompare.isHeroHandBest(playerHolder.getHeroPlayer().getCards(), playerHolder.getActivePlayersKnownCards())) {

            this.message += " pisam ALLIN (max loss " + strategyManager.getMaxLoss() + " hero strongest hand and hero has 1 ace or more and friend has 1 ace or more): known friendly cards: " + String.join(";", playerHolder.getKnownCards())  + " hero Hand: " + playerHolder.getHeroPlayer().getCards() + "   ";
            this.message += " (RULE no.: 1)";
            return forceAllIn(actions);
        }

        if ("FOLD".equals(selectedAction.action_code) && playerHolder.heroMadeActionAlready() && heroAceCount > 0 && friendsAceCount >= 2) {
            this.message += " FOLD changing to AAo ranges: known friendly cards: " + String.join(";", playerHolder.getKnownCards())  + " hero Hand: " + playerHolder.getHeroPlayer().getCards() + "   ";
            this.message += " (RULE no.: 2)";
            // The cast requires strategyManager to be a LocalPreflopStrategy; otherwise a
            // ClassCastException is thrown.
            return getAceActions((LocalPreflopStrategy) strategyManager);
        }

        // Applies only when some RAISE or BET has a probability above 2. Hero's hand then decides
        // between raising (rule 3) and keeping the action (rule 3.5), and either way the later
        // rules are skipped.
        if (List.of("CALL", "FOLD").contains(selectedAction.action_code) && friendsAceCount >= 1 && heroAceCount < 1 && getHighestRaiseProbability(actions) > 2) {
            if (HandCompare.isHeroHandBest(playerHolder.getHeroPlayer().getCards(), playerHolder.getActivePlayersKnownCards())) {
                this.message += " CALL/FOLD changing to RAISE (1 or more Ace found). Hero stronger vs friend: known friendly cards: " + String.join(";", playerHolder.getKnownCards())  + " hero Hand: " + playerHolder.getHeroPlayer().getCards() + "   ";
                this.message += " (RULE no.: 3)";
                return forceRaise(actions);
            }
            this.message += " leave CALL (1 or more Ace found). Hero weaker vs friend: known friendly cards: " + String.join(";", playerHolder.getKnownCards())  + " hero Hand: " + playerHolder.getHeroPlayer().getCards() + "   ";
            this.message += " (RULE no.: 3.5)";
            return actions;
        }

        if (("RAISE".equals(selectedAction.action_code)) && friendsAceCount == 0 && !playerHolder.isHeroFirstAction() && getCallProbability(actions) > 5) {
            this.message += "Ace count = 0, hero not first action, RAISE changing to CALL ";
            this.message += " (RULE no.: 4)";
            return forceCall(actions);
        }

        // The threshold is compared with the probability of the largest-value RAISE or BET, not
        // with its size.
        if (friendsAceCount > 0 && getHighestRaiseValue(actions) > 2) {
            this.message += " " + selectedAction.action_code + " changing to ALLIN (friend has 1 ace or more, ALL in > 2%): known friendly cards: " + String.join(";", playerHolder.getKnownCards())  + " hero Hand: " + playerHolder.getHeroPlayer().getCards() + "   ";
            this.message += " (RULE no.: 5)";
            return forceAllIn(actions);
        }

        if ("FOLD".equals(selectedAction.action_code) && playerHolder.isFriendInPot() && getCallProbability(actions) > 0) {
            this.message += " FOLD change to CALL. Friendly added money. CALL > 0";
            this.message += " (RULE no.: 7)";
            return forceCall(actions);
        }

        // No rule matched, so the strategy's selection is kept.
        this.message += " action NOT CHANGED (no rule applied) friendly cards: " + String.join(";", playerHolder.getKnownCards())  + " hero Hand: " + playerHolder.getHeroPlayer().getCards() + "   ";
        return actions;
    }

    /**
     * Loads the AA node and selects its most likely RAISE; if there is none, it selects every CALL
     * entry. An IOException is rethrown as a PreflopFileException that names the current path.
     */
    private List<Action> getAceActions(LocalPreflopStrategy strategyManager) throws PreflopFileException {
        try {
            strategyManager.loadActionsFromFile(List.of("AA","AAo"), strategyManager.getNodeIdForAAHand());
            Action newSelection = getHighestProbabilityAction(strategyManager.getActionList(), List.of("RAISE"));
            if (Objects.nonNull(newSelection)) {
                newSelection.setSelected(true);
            } else {
                strategyManager.getActionList().stream().filter(item -> item.action_code.equals("CALL")).forEach(item -> item.setSelected(true));
            }
            return strategyManager.getActionList();
        } catch (IOException e) {
            throw new PreflopFileException("FILE_OPEN_ERROR", "PRE-FLOP: Could not open file: " + strategyManager.getCurrent_path_text());
        }
    }


}
