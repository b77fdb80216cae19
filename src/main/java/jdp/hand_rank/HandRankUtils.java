/*
 * Classifies poker cards written as a rank character followed by a suit character, such as "Th" or
 * "As". Board-texture checks, draw detectors, made-hand labels and deck creation all work from the
 * same rank counts and suit counts. evaluateHands ties them together: for each range hand it
 * scores hand plus board through HandEvaluationUtils, turns the result into a label with
 * determineRank, and if the hand is not a made hand it falls back to draw and high-card labels.
 * Each label is counted and passed to a NutResult, but only when the caller's handStrengths list
 * names it.
 */
package jdp.hand_rank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class HandRankUtils {

    /**
     * Maps each rank string to its value, with T=10 up to A=14; getRankValue reads it and falls
     * back to 0 for any rank not listed.
     */
    private static final Map<String, Integer> rankValueMap = new HashMap<>();


    static {
        rankValueMap.put("2", 2);
        rankValueMap.put("3", 3);
        rankValueMap.put("4", 4);
        rankValueMap.put("5", 5);
        rankValueMap.put("6", 6);
        rankValueMap.put("7", 7);
        rankValueMap.put("8", 8);
        rankValueMap.put("9", 9);
        rankValueMap.put("T", 10);
        rankValueMap.put("J", 11);
        rankValueMap.put("Q", 12);
        rankValueMap.put("K", 13);
        rankValueMap.put("A", 14);
    }

    private HandRankUtils() {
        throw new UnsupportedOperationException("Utility class - cannot be instantiated");
    }

    /**
     * Turn and river are optional: null or blank values are skipped, so this works on a flop, turn
     * or river board. The checks run in a fixed order and the first match wins, so a board with
     * trips and another pair reports BOARD_3_OF_KIND_.
     */
    public static String getBoardNutCode(List<String> flop, String turn, String river) {
        // Combine flop, turn, and river into a single list
        List<String> board = new ArrayList<>(flop);
        if (turn != null && !turn.isBlank()) {
            board.add(turn);
        }
        if (river != null && !river.isBlank()) {
            board.add(river);
        }

        if (HandRankUtils.hasThreeOfAKind(board)) {
            return "BOARD_3_OF_KIND_";
        }
        if (HandRankUtils.hasTwoPair(board)) {
            return "BOARD_DOUBLE_PAIR_";
        }
        if (HandRankUtils.hasFlushDraw(board)) {
            return "BOARD_4_TO_FLUSH_";
        }
        if (HandRankUtils.hasStraightDraw(board)) {
            return "BOARD_4_TO_STRAIGHT_";
        }
        if (HandRankUtils.hasTopPair(board)) {
            return "BOARD_TOP_PAIR_";
        }
        if (HandRankUtils.hasPair(board)) {
            return "BOARD_PAIR_";
        }

        // No texture matched, for example a rainbow, unpaired, unconnected flop.
        return "";
    }

    /**
     * Needs a rank count of exactly three, so four of a kind on the board does not count here.
     */
    public static boolean hasThreeOfAKind(List<String> board) {
        Map<Integer, Long> rankCounts = getSortedRanks(board).stream()
                .collect(Collectors.groupingBy(rank -> rank, Collectors.counting()));

        return rankCounts.values().stream().anyMatch(count -> count == 3);
    }

    /**
     * Counts ranks that appear exactly twice; 7-7-9-9-K gives two such ranks and returns true.
     */
    public static boolean hasTwoPair(List<String> board) {
        Map<Integer, Long> rankCounts = getSortedRanks(board).stream()
                .collect(Collectors.groupingBy(rank -> rank, Collectors.counting()));

        long pairCount = rankCounts.values().stream().filter(count -> count == 2).count();
        return pairCount >= 2;
    }

    /**
     * Suit is the second character of each card. A count of exactly four is needed, so five cards
     * of one suit on the board returns false.
     */
    public static boolean hasFlushDraw(List<String> board) {
        Map<Character, Long> suitCounts = board.stream()
                .collect(Collectors.groupingBy(card -> card.charAt(1), Collectors.counting()));

        return suitCounts.values().stream().anyMatch(count -> count == 4);
    }

    /**
     * Open-ended is tried first only to short-circuit; isGutshot also accepts four consecutive
     * ranks.
     */
    public static boolean hasStraightDraw(List<String> board) {
        List<Integer> sortedRanks = getSortedRanks(board);

        // Check for open-ended and gutshot straight draws
        return isOpenEnded(sortedRanks) || isGutshot(sortedRanks);
    }

    /**
     * True only when the highest-ranked board card is paired, e.g. K-K-7 returns true while K-7-7
     * returns false.
     */
    public static boolean hasTopPair(List<String> board) {
        String highestCard = findHighestCard(board);
        int highestRankValue = getRankValue(highestCard);

        Map<Integer, Long> rankCounts = getSortedRanks(board).stream()
                .collect(Collectors.groupingBy(rank -> rank, Collectors.counting()));

        return rankCounts.getOrDefault(highestRankValue, 0L) == 2;
    }

    public static boolean hasPair(List<String> board) {
        Map<Integer, Long> rankCounts = getSortedRanks(board).stream()
                .collect(Collectors.groupingBy(rank -> rank, Collectors.counting()));

        return rankCounts.values().stream().anyMatch(count -> count == 2);
    }


    /**
     * The suit of every hand card is matched against suits holding exactly four of the combined
     * cards. With board 2h-7h-Kh and hand [9h], hearts count four and 9h is a heart, so this
     * returns true.
     */
    public static boolean evaluateFlushDraws(List<String> combinedCards, List<String> hand) {
        // Create a copy of the combined cards and add the hand cards
        List<String> cardsToCheck = new ArrayList<>(combinedCards);
        cardsToCheck.addAll(hand);

        // Extract suits from the hand cards
        List<String> handSuits = hand.stream()
                .map(p -> p.substring(1))
                .collect(Collectors.toList());

        // Group cards by suit and count occurrences
        Map<Character, Long> suitCounts = cardsToCheck.stream()
                .collect(Collectors.groupingBy(card -> card.charAt(1), Collectors.counting()));

        // Check for a flush draw (4 cards of the same suit) and if the hand contributes to it
        return suitCounts.keySet().stream()
                .anyMatch(suit ->
                        suitCounts.get(suit) == 4 && handSuits.contains(String.valueOf(suit))
                );
    }

    /**
     * Ties keep the first card reached; an empty list yields the empty string.
     */
    private static String findHighestCard(List<String> cards) {
        return cards.stream()
                .max(Comparator.comparing(HandRankUtils::getRankValue))
                .orElse("");
    }

    private static int getRankValue(String card) {
        String rank = getRank(card);
        return rankValueMap.getOrDefault(rank, 0); // Return 0 if the rank is unknown
    }

    /**
     * Treats everything except the last character as the rank, so a card of length one yields the
     * empty rank.
     */
    public static String getRank(String card) {
        return card.substring(0, card.length() - 1); // Strip the suit
    }

    /**
     * Reads only the first character and uses its position in the rank string plus two, so '2'
     * gives 2 and 'A' gives 14. A character not in the string gives -1 + 2 = 1. Output is
     * descending and keeps duplicates.
     */
    public static List<Integer> getSortedRanks(List<String> cards) {
        return cards.stream()
                .map(card -> "23456789TJQKA".indexOf(card.charAt(0)) + 2) // Map rank to a value
                .sorted(Collections.reverseOrder()) // Sort in descending order
                .collect(Collectors.toList());
    }

    /**
     * Works on distinct ranks in ascending order and slides a four-rank window across them. The
     * first run of four consecutive ranks decides the result.
     */
    public static boolean isOpenEnded(List<Integer> sortedRanks) {
        // Remove duplicates and sort in ascending order
        List<Integer> uniqueRanks = sortedRanks.stream()
                .distinct()
                .sorted()
                .collect(Collectors.toList());

        if (uniqueRanks.size() < 4) {
            return false; // Not enough cards for a draw
        }

        // Check for 4 consecutive ranks
        for (int i = 0; i <= uniqueRanks.size() - 4; i++) {
            int r1 = uniqueRanks.get(i);
            int r2 = uniqueRanks.get(i + 1);
            int r3 = uniqueRanks.get(i + 2);
            int r4 = uniqueRanks.get(i + 3);

            // Example: unique ranks 5,6,7,8,K form a run with 4 and 9 both absent, so this returns
            // true.
            if (r2 == r1 + 1 && r3 == r2 + 1 && r4 == r3 + 1) {
                // Check that the 4 cards are not sandwiched between both neighbouring ranks
                int lower = r1 - 1;
                int upper = r4 + 1;

                boolean hasLower = uniqueRanks.contains(lower);
                boolean hasUpper = uniqueRanks.contains(upper);

                // A run counts only when at least one neighbour rank is absent, because with both
                // present the ranks already hold five in a row.
                if (!hasLower || !hasUpper) {
                    // A run ending at the Ace can only be completed on one side
                    if (r4 == 14) {
                        // For J-Q-K-A, upper is 15 and never present, but only a ten can complete
                        // it, so it is rejected.
                        return false;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Slides a four-rank window over distinct ascending ranks and accepts any window that
     * isGutshotPattern matches.
     */
    public static boolean isGutshot(List<Integer> sortedRanks) {
        List<Integer> uniqueRanks = sortedRanks.stream()
                .distinct()
                .sorted()
                .collect(Collectors.toList());

        if (uniqueRanks.size() < 4) {
            return false;
        }

        // Check for gutshot (one missing card in a 4-card sequence)
        for (int i = 0; i <= uniqueRanks.size() - 4; i++) {
            int r1 = uniqueRanks.get(i);
            int r2 = uniqueRanks.get(i + 1);
            int r3 = uniqueRanks.get(i + 2);
            int r4 = uniqueRanks.get(i + 3);

            // Check for possible gutshot patterns
            if (isGutshotPattern(r1, r2, r3, r4)) {
                return true;
            }
        }

        // Handle Ace-low gutshot straight draws (A-2-3-4)
        if (uniqueRanks.contains(14)) {  // If we have an Ace
            // The copy lets the Ace count as 1 without touching uniqueRanks. For A-2-3-5 the copy
            // sorts to 1,2,3,5, which matches the first pattern.
            List<Integer> aceLowRanks = new ArrayList<>(uniqueRanks);
            aceLowRanks.set(aceLowRanks.indexOf(14), 1);  // Alter Ace to 1
            Collections.sort(aceLowRanks);  // Re-sort with Ace as 1

            for (int i = 0; i <= aceLowRanks.size() - 4; i++) {
                int r1 = aceLowRanks.get(i);
                int r2 = aceLowRanks.get(i + 1);
                int r3 = aceLowRanks.get(i + 2);
                int r4 = aceLowRanks.get(i + 3);

                // Check for possible gutshot patterns in Ace-low
                if (isGutshotPattern(r1, r2, r3, r4)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each accepted window spans at most five ranks: a single gap at the fourth, third or second
     * rank, or no gap at all. Examples: 6-7-8-10 is missing 9, 6-7-9-10 is missing 8, and 6-8-9-10
     * is missing 7.
     */
    private static boolean isGutshotPattern(int r1, int r2, int r3, int r4) {
        // Patterns where one card is missing: (6-7-8-10), (5-7-8-9), etc.
        if (r2 == r1 + 1 && r3 == r2 + 1 && r4 == r3 + 2) {
            return true;  // Gutshot pattern: one missing card
        }
        if (r2 == r1 + 1 && r3 == r2 + 2 && r4 == r3 + 1) {
            return true;  // Gutshot pattern: a different card missing
        }
        if (r2 == r1 + 2 && r3 == r2 + 1 && r4 == r3 + 1) {
            return true;  // Gutshot pattern: a missing middle card
        }
        if (r2 == r1 + 1 && r3 == r2 + 1 && r4 == r3 + 1) {
            // Four consecutive ranks also count: (6-7-8-9)
            return true;
        }
        return false;
    }

    /**
     * Flush-type hands keep the full card strings because suit matters. Other hands are reduced to
     * the rank character of each hole card.
     */
    public static List<String> formatHand(HandRankService.HandEvaluationResult hand) {
        if (hand.getRank() == HandRank.FLUSH || hand.getRank() == HandRank.STRAIGHT_FLUSH) {
            return hand.getHoleCards();
        } else {
            return hand.getHoleCards().stream()
                    .map(card -> String.valueOf(card.charAt(0)))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Returns the ranks whose count equals count, highest first. For the counts {13:2, 7:2, 4:1}
     * with count 2 it returns [13, 7].
     */
    public static List<Integer> getRanksByCount(Map<Integer, Long> rankCounts, int count) {
        return rankCounts.entrySet().stream()
                .filter(entry -> entry.getValue() == count)
                .map(Map.Entry::getKey)
                .sorted(Collections.reverseOrder())
                .collect(Collectors.toList());
    }

    /**
     * Expects descending ranks, as getSortedRanks gives them; distinct keeps that order. A
     * five-rank window whose ends differ by exactly 4 must hold five consecutive ranks, because
     * the ranks are distinct and descending. The first such window is the highest straight.
     */
    public static List<Integer> checkStraight(List<Integer> sortedRanks) {

        List<Integer> uniqueRanks = sortedRanks.stream().distinct().collect(Collectors.toList());
        for (int i = 0; i <= uniqueRanks.size() - 5; i++) {
            // The result is a subList view backed by uniqueRanks, which is local to this call.
            if (uniqueRanks.get(i) - uniqueRanks.get(i + 4) == 4) {
                return uniqueRanks.subList(i, i + 5);
            }
        }
        // The wheel is checked only after no higher straight is found. It is returned with the Ace
        // last, so 5 leads as the straight's top card.
        if (new HashSet<>(uniqueRanks).containsAll(List.of(14, 5, 4, 3, 2))) {
            return List.of(5, 4, 3, 2, 14);
        }
        return Collections.emptyList();
    }

    /**
     * Builds 52 cards, suit by suit, each in rank order from 2 to A.
     */
    public static List<String> createDeck() {
        String[] suits = {"s", "h", "d", "c"};
        String[] ranks = {"2", "3", "4", "5", "6", "7", "8", "9", "T", "J", "Q", "K", "A"};

        List<String> deck = new ArrayList<>();
        for (String suit : suits) {
            for (String rank : ranks) {
                deck.add(rank + suit);
            }
        }

        return deck;
    }

    /**
     * A strictly higher rank value is required; an equal rank is not an over card.
     */
    private static boolean isOverCard(String card, String highestBoardCard) {

        return getRankValue(card) > getRankValue(highestBoardCard);
    }

    public static boolean boardHasPair(List<String> board) {
        Map<Integer, Long> rankCounts = getSortedRanks(board).stream()
                .collect(Collectors.groupingBy(rank -> rank, Collectors.counting()));
        List<Integer> pairs = getRanksByCount(rankCounts, 2);

        return !pairs.isEmpty();
    }

    /**
     * True when a hole card has the same rank as the highest board card and that rank appears on
     * the board.
     */
    private static boolean isTopPair(List<String> hand, List<String> board, String highestBoardCard) {

        for (String card : hand) {
            int cardValue = getRankValue(card);
            if (cardValue == getRankValue(highestBoardCard) && board.stream().anyMatch(b -> getRankValue(b) == cardValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the first two hole cards. They must share a rank strictly above the given board
     * card; passing the second-highest board card tests for an overpair to that card.
     */
    private static boolean isOverPair(List<String> hand, String highestBoardCard) {
        int rank1Value = getRankValue(hand.get(0));
        int rank2Value = getRankValue(hand.get(1));
        return rank1Value == rank2Value && rank1Value > getRankValue(highestBoardCard);
    }

    /**
     * Turns an evaluated hand category into a finer label using the hole cards and board.
     * Categories other than HIGH_CARD, TWO_PAIR and PAIR pass through as their enum name.
     */
    public static String determineRank(List<String> hand, List<String> board, HandRank currentRank, boolean boardHasPair) {

        return switch (currentRank) {
            case HIGH_CARD -> {
                String highestBoardCard = findHighestCard(board);
                // Order of tests: an Ace in hand gives ACE_HIGH. Otherwise two over cards give
                // TWO_OVER_CARD, and a King gives KING_HIGH. If none of these hold, one over card
                // gives OVER_CARD and no over card gives null.
                yield !hand.get(0).contains("A") && !hand.get(1).contains("A") ?
                        isOverCard(hand.get(0), highestBoardCard) && isOverCard(hand.get(1), highestBoardCard) ? "TWO_OVER_CARD" :
                                !hand.get(0).contains("K") && !hand.get(1).contains("K") ?
                                        !isOverCard(hand.get(0), highestBoardCard) && !isOverCard(hand.get(1), highestBoardCard) ? null : "OVER_CARD" : "KING_HIGH" : "ACE_HIGH";
            }

            case TWO_PAIR -> {
                String highestBoardCard = findHighestCard(board);
                // Without a board pair, both pairs use the hole cards, so no sub-label is given.
                if (!boardHasPair) {
                    yield "TWO_PAIR";
                } else if (isOverPair(hand, highestBoardCard)) {
                    yield "TWO_PAIR_OVER_PAIR";
                } else if (isTopPair(hand, board, highestBoardCard)) {
                    yield "TWO_PAIR_TOP_PAIR";
                } else {
                    yield "TWO_PAIR";
                }
            }

            case PAIR -> {
                String highestBoardCard = findHighestCard(board);
                List<String> secondHighestBoard = new ArrayList<>(board);
                // Removes every board card whose first character equals the highest card's rank
                // character, so a paired top rank drops out completely. findHighestCard on the
                // rest then gives the next distinct rank.
                secondHighestBoard.removeIf(p -> p.contains(highestBoardCard.substring(0, 1)));
                String secondHighestCard = findHighestCard(secondHighestBoard);

                // With a paired board the hand's own pair is the board's, so it is scored with the
                // same high-card ladder as HIGH_CARD.
                if (boardHasPair) {

                    yield !hand.get(0).contains("A") && !hand.get(1).contains("A") ?
                            isOverCard(hand.get(0), highestBoardCard) && isOverCard(hand.get(1), highestBoardCard) ? "TWO_OVER_CARD" :
                                    !hand.get(0).contains("K") && !hand.get(1).contains("K") ?
                                            !isOverCard(hand.get(0), highestBoardCard) && !isOverCard(hand.get(1), highestBoardCard) ? null : "OVER_CARD" : "KING_HIGH" : "ACE_HIGH";
                } else if (isOverPair(hand, highestBoardCard)) {
                    yield "OVER_PAIR";
                } else if (isTopPair(hand, board, highestBoardCard)) {
                    yield "TOP_PAIR";
                } else if (isOverPair(hand, secondHighestCard)) {
                    yield "SECOND_OVER_PAIR";
                } else if (isTopPair(hand, secondHighestBoard, secondHighestCard)) {
                    yield "SECOND_TOP_PAIR";
                } else if (hand.get(0).substring(0, 1).equals(hand.get(1).substring(0, 1))) {
                    yield "THIRD_OVER_PAIR";
                } else {
                    yield "THIRD_TOP_PAIR";
                }
            }

            default -> currentRank.name();
        };
    }

    /**
     * Fills rankCounts and nutResult from every hand in range, counting only labels named in
     * handStrengths. Range entries are two cards joined by ';'. The hand total is recorded for the
     * active or dead range as isDeadRange selects.
     */
    public static Map<String, Integer> evaluateHands(List<String> range, List<String> board, NutResult nutResult, boolean isDeadRange, boolean boardHasPair, List<String> handStrengths) {
        Map<String, Integer> rankCounts = new HashMap<>();

        // Splitting and then re-adding flop and turnAndRiver leaves combinedCards as hole cards
        // followed by the whole board.
        List<String> flop = board.subList(0, Math.min(3, board.size()));
        List<String> turnAndRiver = board.size() > 3 ? board.subList(3, board.size()) : Collections.emptyList();

        for (String rangeHand : range) {
            List<String> hand = List.of(rangeHand.split(";"));

            List<String> combinedCards = new ArrayList<>(hand);
            combinedCards.addAll(flop);
            combinedCards.addAll(turnAndRiver);

            List<Integer> sortedRanks = HandRankUtils.getSortedRanks(combinedCards);
            Map<Character, Long> suitCounts = combinedCards.stream()
                    .collect(Collectors.groupingBy(card -> card.charAt(1), Collectors.counting()));

            // sortedRanks is taken here, while combinedCards still holds the hole cards, and the
            // draw checks below reuse it.
            HandRankService.HandEvaluationResult currentHand = HandEvaluationUtils.evaluateBestHand(combinedCards, sortedRanks, suitCounts, board);
            String rank = HandRankUtils.determineRank(hand, board, currentHand.getRank(), boardHasPair);

            // Made-hand labels are counted as they are. Everything else, including the null from
            // determineRank, goes to the draw checks below.
            if (Objects.nonNull(rank) && List.of(HandRank.FLUSH.toString(), HandRank.FULL_HOUSE.toString(),
                            HandRank.FOUR_OF_A_KIND.toString(), HandRank.STRAIGHT_FLUSH.toString(),
                            HandRank.STRAIGHT.toString(), HandRank.THREE_OF_A_KIND.toString(), "TWO_PAIR",
                            "TWO_PAIR_OVER_PAIR", "TWO_PAIR_TOP_PAIR", "OVER_PAIR", "TOP_PAIR", "SECOND_OVER_PAIR",
                            "SECOND_TOP_PAIR", "THIRD_OVER_PAIR", "THIRD_TOP_PAIR")
                    .contains(rank)) {

                if (handStrengths.contains(rank)) {
                    rankCounts.merge(rank, 1, Integer::sum);
                    nutResult.addRangeHand(rank, hand.toString(), isDeadRange);
                }
            } else {
                // Remove hand cards before evaluating further
                combinedCards.removeIf(hand::contains);

                // combinedCards now holds only board cards, so each evaluateFlushDraws call adds
                // back exactly the hole cards it is given. The one-card check tests each hole card
                // on its own first. A two-card draw counts only when neither single card completes
                // four of a suit.
                if (HandRankUtils.evaluateFlushDraws(combinedCards, List.of(hand.get(0))) ||
                        HandRankUtils.evaluateFlushDraws(combinedCards, List.of(hand.get(1)))) {

                    if (handStrengths.contains("FLUSH_DRAW_ONE_CARD")) {
                        rankCounts.merge("FLUSH_DRAW_ONE_CARD", 1, Integer::sum);
                        nutResult.addRangeHand("FLUSH_DRAW_ONE_CARD", hand.toString(), isDeadRange);
                    }

                } else if (HandRankUtils.evaluateFlushDraws(combinedCards, hand)) {

                    if (handStrengths.contains("FLUSH_DRAW_TWO_CARD")) {
                        rankCounts.merge("FLUSH_DRAW_TWO_CARD", 1, Integer::sum);
                        nutResult.addRangeHand("FLUSH_DRAW_TWO_CARD", hand.toString(), isDeadRange);
                    }

                } else if (HandRankUtils.isOpenEnded(sortedRanks)) {
                    // Draw and high-card labels are checked in a fixed order and the first match
                    // wins. For example, an open-ended hand that also holds an Ace is counted as
                    // STRAIGHT_DRAW, not ACE_HIGH.
                    if (handStrengths.contains("STRAIGHT_DRAW")) {
                        rankCounts.merge("STRAIGHT_DRAW", 1, Integer::sum);
                        nutResult.addRangeHand("STRAIGHT_DRAW", hand.toString(), isDeadRange);
                    }

                } else if (Objects.nonNull(rank) && "ACE_HIGH".equals(rank)) {
                    if (handStrengths.contains("ACE_HIGH")) {
                        rankCounts.merge("ACE_HIGH", 1, Integer::sum);
                        nutResult.addRangeHand("ACE_HIGH", hand.toString(), isDeadRange);
                    }

                } else if (HandRankUtils.isGutshot(sortedRanks)) {
                    if (handStrengths.contains("GUTSHOT")) {
                        rankCounts.merge("GUTSHOT", 1, Integer::sum);
                        nutResult.addRangeHand("GUTSHOT", hand.toString(), isDeadRange);
                    }

                } else if (Objects.nonNull(rank) && List.of("TWO_OVER_CARD", "KING_HIGH", "OVER_CARD").contains(rank)) {
                    if (handStrengths.contains(rank)) {
                        rankCounts.merge(rank, 1, Integer::sum);
                        nutResult.addRangeHand(rank, hand.toString(), isDeadRange);
                    }
                }
            }
        }

        // Calculate total hands for this range
        int totalHands = rankCounts.values().stream().mapToInt(Integer::intValue).sum();

        // Record the total for either the active or the dead range
        nutResult.setTotalCount(totalHands, isDeadRange);
        // The total is the sum of counted labels only; hands whose label is not in handStrengths
        // add nothing.
        return rankCounts;
    }
}
