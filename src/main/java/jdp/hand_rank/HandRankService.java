package jdp.hand_rank;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Hand strength services for the team play rules: hero equity against known hands and the nut
 * ranking of every hand on a board.
 */
public class HandRankService {

    /**
     * Monte Carlo win rate of the hero against the known villain hands. The map holds each
     * villain's win rate keyed by its cards, for example "[Ah, Kd]".
     */
    public HandRankResult getPlayerWinProbabilities(HandRankPayload handRankPayload) {
        long start = System.currentTimeMillis();
        Map<String, Double> probabilities = HandSimulationUtils.simulateHandProbabilities(handRankPayload);
        HandRankResult result = new HandRankResult();
        // The hero's entry is found by the List.toString form of its cards. Removing it and "tie"
        // leaves only the villains in the map.
        result.setHeroWinPercentage(probabilities.remove(handRankPayload.getHeroCards().toString()));
        result.setTie(probabilities.remove("tie"));
        result.setHandWinPercentage(probabilities);
        // Milliseconds to seconds: 1500 gives 1.5.
        result.setSecondsElapsed((System.currentTimeMillis() - start) / 1000.0);
        return result;
    }

    /**
     * Every two-card hand left in the deck, added weakest first, so a stronger hand gets a higher
     * number and NutHandHolder.getHandStrength grows with the hand's strength.
     */
    public NutHandHolder getNutsFull(List<String> flop, String turn, String river) {
        long start = System.currentTimeMillis();
        List<String> board = new ArrayList<>(flop);
        // Turn and river may be null or blank, so the board holds 3, 4 or 5 cards.
        if (Objects.nonNull(turn) && !turn.isBlank()) {
            board.add(turn);
        }
        if (Objects.nonNull(river) && !river.isBlank()) {
            board.add(river);
        }
        List<String> deck = HandRankUtils.createDeck();
        deck.removeAll(board);
        // These are views of board, which needs at least 3 cards or subList throws; board is not
        // changed after this line.
        List<String> boardFlop = board.subList(0, 3);
        List<String> boardRest = board.subList(3, board.size());

        List<Map.Entry<HandEvaluationResult, List<String>>> hands = new ArrayList<>();
        // j starts at i + 1, so each pair is taken once: on a flop 49 cards give 1176 hands.
        for (int i = 0; i < deck.size(); i++) {
            for (int j = i + 1; j < deck.size(); j++) {
                List<String> hand = List.of(deck.get(i), deck.get(j));
                hands.add(Map.entry(HandEvaluationUtils.evaluateBestHand(new ArrayList<>(hand), boardFlop, boardRest), hand));
            }
        }
        // Ascending order puts the weakest hand first, which the numbering in NutHandHolder relies
        // on.
        hands.sort(Map.Entry.comparingByKey());
        NutHandHolder nutHandHolder = new NutHandHolder();
        hands.forEach(entry -> nutHandHolder.addHandFull(entry.getKey().getRank(), entry.getValue()));
        nutHandHolder.setSecondsElapsed((System.currentTimeMillis() - start) / 1000.0);
        return nutHandHolder;
    }

    /**
     * A made hand: its rank and the card values (2 to 14) that decide ties, most important first.
     */
    public static class HandEvaluationResult implements Comparable<HandEvaluationResult> {
        private final HandRank rank;
        private final List<Integer> ranks;

        public HandEvaluationResult(HandRank rank, List<Integer> ranks) {
            this.rank = rank;
            this.ranks = ranks;
        }

        public HandRank getRank() {
            return rank;
        }

        /**
         * The deciding cards as rank characters, for example ["A", "K"].
         */
        public List<String> getHoleCards() {
            // A value of 2 gives "2" and 14 gives "A"; values outside 2 to 14 throw.
            return ranks.stream().map(value -> String.valueOf("23456789TJQKA".charAt(value - 2))).collect(Collectors.toList());
        }

        @Override
        public int compareTo(HandEvaluationResult other) {
            int result = rank.compareTo(other.rank);
            // Only the shorter list's length is compared, so equal rank and equal leading cards
            // count as a tie.
            for (int i = 0; result == 0 && i < Math.min(ranks.size(), other.ranks.size()); i++) {
                result = Integer.compare(ranks.get(i), other.ranks.get(i));
            }
            return result;
        }
    }
}
