/*
 * Estimates win and tie percentages for the hero and up to three villains by Monte Carlo
 * simulation. Known hole cards and board cards are removed from a full deck, and each iteration
 * reshuffles the deck to deal the missing turn and river. Every hand is then scored with
 * HandEvaluationUtils and the best result is found with compareTo. An iteration with more than one
 * best hand counts once as a tie and credits no one. Results are keyed by each hand's toString
 * plus "tie".
 */
package jdp.hand_rank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class HandSimulationUtils {

    private static final List<String> FULL_DECK = HandRankUtils.createDeck();

    private HandSimulationUtils() {
        throw new UnsupportedOperationException("Utility class - cannot be instantiated");
    }

    public static Map<String, Double> simulateHandProbabilities(HandRankPayload handRankPayload) {
        List<String> hand1 = handRankPayload.getHeroCards();
        List<String> hand2 = null, hand3 = null, hand4 = null;

        // Villains fill slots in the map's iteration order; any after the third are ignored.
        for (String villain : handRankPayload.getVillainCards().keySet()) {
            if (hand2 == null) {
                hand2 = handRankPayload.getVillainCards().get(villain);
            } else if (hand3 == null) {
                hand3 = handRankPayload.getVillainCards().get(villain);
            } else if (hand4 == null) {
                hand4 = handRankPayload.getVillainCards().get(villain);
            }
        }

        List<String> flop = new ArrayList<>(handRankPayload.getFlop());
        // Every iteration adds exactly one win or tie, so the total used below equals this count.
        // With zero iterations the double division gives NaN, and Math.round turns it into 0.0.
        int simulations = handRankPayload.getIterations();
        String turn = handRankPayload.getTurn();
        String river = handRankPayload.getRiver();

        // extraCards starts at two, for a missing turn and river, and drops by one for each of
        // them that is given.
        int hand1Wins = 0, hand2Wins = 0, hand3Wins = 0, hand4Wins = 0, ties = 0, extraCards = 2;

        List<String> deck = new ArrayList<>(FULL_DECK);
        deck.removeAll(hand1);
        if (hand2 != null) {
            deck.removeAll(hand2);
        }
        if (hand3 != null) {
            deck.removeAll(hand3);
        }
        if (hand4 != null) {
            deck.removeAll(hand4);
        }
        deck.removeAll(flop);

        if (Objects.nonNull(turn) && !turn.isBlank()) {
            deck.remove(turn);
            extraCards--;
            // From here flop holds every known board card, turn and river included, which keeps it
            // apart from the dealt cards.
            flop.add(turn);
        }

        if (Objects.nonNull(river) && !river.isBlank()) {
            deck.remove(river);
            extraCards--;
            flop.add(river);
        }

        // Run simulation
        Random rand = new Random();
        for (int i = 0; i < simulations; i++) {
            // Generate the remaining cards (turn and river)
            Collections.shuffle(deck, rand);
            // Takes the first extraCards cards of the freshly shuffled deck as a subList view. It
            // is read before the next shuffle, and the deck's size does not change.
            List<String> turnAndRiver = extraCards == 0 ? Collections.emptyList() : deck.subList(0, extraCards);

            // Build the full set of cards for each hand (flop + turn + river)
            HandRankService.HandEvaluationResult result1 = HandEvaluationUtils.evaluateBestHand(new ArrayList<>(hand1), flop, turnAndRiver);
            HandRankService.HandEvaluationResult result2 = hand2 == null ? null : HandEvaluationUtils.evaluateBestHand(new ArrayList<>(hand2), flop, turnAndRiver);
            HandRankService.HandEvaluationResult result3 = hand3 == null ? null : HandEvaluationUtils.evaluateBestHand(new ArrayList<>(hand3), flop, turnAndRiver);
            HandRankService.HandEvaluationResult result4 = hand4 == null ? null : HandEvaluationUtils.evaluateBestHand(new ArrayList<>(hand4), flop, turnAndRiver);

            // Compare the results
            List<HandRankService.HandEvaluationResult> results = new ArrayList<>();
            results.add(result1);
            if (result2 != null) {
                results.add(result2);
            }
            if (result3 != null) {
                results.add(result3);
            }
            if (result4 != null) {
                results.add(result4);
            }

            // Any result is a valid starting point; the loop keeps the result that compares
            // highest.
            HandRankService.HandEvaluationResult bestResult = results.get(0);
            for (HandRankService.HandEvaluationResult result : results) {
                if (result.compareTo(bestResult) > 0) {
                    bestResult = result;
                }
            }

            // Determine winner(s)
            int bestCount = 0;
            for (HandRankService.HandEvaluationResult result : results) {
                if (result.compareTo(bestResult) == 0) {
                    bestCount++;
                }
            }
            // Ties are counted once per iteration, however many hands share the best result.
            if (bestCount > 1) {
                ties++;
            } else {
                if (result1.compareTo(bestResult) == 0) {
                    hand1Wins++;
                }
                if (result2 != null && result2.compareTo(bestResult) == 0) {
                    hand2Wins++;
                }
                if (result3 != null && result3.compareTo(bestResult) == 0) {
                    hand3Wins++;
                }
                if (result4 != null && result4.compareTo(bestResult) == 0) {
                    hand4Wins++;
                }
            }
        }

        // Output results
        double total = hand1Wins + hand2Wins + hand3Wins + hand4Wins + ties;
        Map<String, Double> map = new HashMap<>();
        map.put(hand1.toString(), round((hand1Wins / total) * 100));
        if (hand2 != null) {
            map.put(hand2.toString(), round((hand2Wins / total) * 100));
        }
        if (hand3 != null) {
            map.put(hand3.toString(), round((hand3Wins / total) * 100));
        }
        if (hand4 != null) {
            map.put(hand4.toString(), round((hand4Wins / total) * 100));
        }
        map.put("tie", round((ties / total) * 100));
        return map;
    }

    private static double round(double val) {
        // Rounds to two decimals, e.g. 33.3333 becomes 3333.33, rounds to 3333 and ends as 33.33.
        return Math.round(val * 100.0) / 100.0;
    }
}
