/*
 * Classifies hole cards plus community cards into a HandRank with the rank values used to break
 * ties. The three-list entry point merges the cards, builds sorted ranks and per-suit counts, and
 * passes them to the four-argument overload. That overload tests categories from straight flush
 * downward and returns at the first match. Cards are two-character strings: a rank from
 * 23456789TJQKA, then a suit.
 */
package jdp.hand_rank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HandEvaluationUtils {

  private HandEvaluationUtils() {
    throw new UnsupportedOperationException("Utility class - cannot be instantiated");
  }

  public static HandRankService.HandEvaluationResult evaluateBestHand(
      List<String> hand, List<String> flop, List<String> turnAndRiver) {

    // combinedCards feeds rank and suit counting, while board keeps only the shared cards, which
    // the checks below use to reject made hands that lie wholly on the board.
    List<String> combinedCards = new ArrayList<>(hand);
    combinedCards.addAll(flop);
    combinedCards.addAll(turnAndRiver);
    List<String> board = new ArrayList<>(flop);
    if (!turnAndRiver.isEmpty()) {
      board.addAll(turnAndRiver);
    }

    List<Integer> sortedRanks = HandRankUtils.getSortedRanks(combinedCards);
    Map<Character, Long> suitCounts =
        combinedCards.stream()
            .collect(
                Collectors.groupingBy(card -> card.charAt(1), Collectors.counting()));

    return evaluateBestHand(combinedCards, sortedRanks, suitCounts, board);
  }

  public static HandRankService.HandEvaluationResult evaluateBestHand(
      List<String> combinedCards,
      List<Integer> sortedRanks,
      Map<Character, Long> suitCounts,
      List<String> board) {

    // With seven or fewer cards, counts of 5, 6 and 7 cover every possible flush.
    boolean isFlush =
        suitCounts.containsValue(5L) || suitCounts.containsValue(6L) || suitCounts.containsValue(7L);
    List<Integer> straightHighCards = HandRankUtils.checkStraight(sortedRanks);
    List<Integer> boardSortedRanks = HandRankUtils.getSortedRanks(board);

    // Straight flush is checked only when a flush and a straight both exist, then retested on the
    // flush suit alone, since the two may use different cards.
    if (isFlush && !straightHighCards.isEmpty()) {
      for (char suit : suitCounts.keySet()) {
        if (suitCounts.get(suit) >= 5) {
          // Rank index plus 2 maps '2' to 2, 'T' to 10 and 'A' to 14, and duplicates are dropped
          // before the straight check.
          List<Integer> suitedRanks =
              combinedCards.stream()
                  .filter(card -> card.charAt(1) == suit)
                  .map(card -> "23456789TJQKA".indexOf(card.charAt(0)) + 2)
                  .distinct()
                  .sorted(Collections.reverseOrder())
                  .collect(Collectors.toList());

          List<Integer> straightFlushCards = HandRankUtils.checkStraight(suitedRanks);
          if (!straightFlushCards.isEmpty()) {
            return new HandRankService.HandEvaluationResult(HandRank.STRAIGHT_FLUSH, straightFlushCards);
          }
        }
      }
    }

    Map<Integer, Long> rankCounts =
        sortedRanks.stream().collect(Collectors.groupingBy(rank -> rank, Collectors.counting()));

    // Quads return the quad rank and the first other rank as the kicker.
    List<Integer> fourOfAKind = HandRankUtils.getRanksByCount(rankCounts, 4);
    if (!fourOfAKind.isEmpty()) {
      List<Integer> kickers =
          sortedRanks.stream()
              .filter(rank -> !fourOfAKind.contains(rank))
              .collect(Collectors.toList());
      return new HandRankService.HandEvaluationResult(HandRank.FOUR_OF_A_KIND, Arrays.asList(fourOfAKind.get(0), kickers.get(0)));
    }

    List<Integer> threeOfAKind = HandRankUtils.getRanksByCount(rankCounts, 3);
    List<Integer> pairs = HandRankUtils.getRanksByCount(rankCounts, 2);

    // Two trips also count, with the lower trips acting as the pair, so trips of 9 and 4 give [9,
    // 4].
    if (!threeOfAKind.isEmpty() && (!pairs.isEmpty() || threeOfAKind.size() == 2)) {
      List<Integer> fullHouse = new ArrayList<>();
      threeOfAKind.sort(Collections.reverseOrder());
      fullHouse.add(threeOfAKind.get(0));
      if (threeOfAKind.size() > 1) {
        fullHouse.add(threeOfAKind.get(1));
      } else {
        fullHouse.add(pairs.get(0));
      }
      return new HandRankService.HandEvaluationResult(HandRank.FULL_HOUSE, fullHouse);
    }

    // With seven or fewer cards only one suit can reach five, and its five highest ranks are
    // returned.
    if (isFlush) {
      char flushSuit =
          suitCounts.entrySet().stream()
              .filter(entry -> entry.getValue() >= 5)
              .findFirst()
              .get()
              .getKey();
      List<Integer> flushRanks =
          combinedCards.stream()
              .filter(card -> card.charAt(1) == flushSuit)
              .map(card -> "23456789TJQKA".indexOf(card.charAt(0)) + 2)
              .sorted(Collections.reverseOrder())
              .collect(Collectors.toList());
      return new HandRankService.HandEvaluationResult(HandRank.FLUSH, flushRanks.subList(0, 5));
    }

    if (!straightHighCards.isEmpty()) {
      return new HandRankService.HandEvaluationResult(HandRank.STRAIGHT, straightHighCards);
    }

    // Trips are skipped when hasThreeOfAKind finds them on the board alone, so evaluation falls
    // through to the pair checks.
    if (!threeOfAKind.isEmpty() && !HandRankUtils.hasThreeOfAKind(board)) {
      List<Integer> playableCards = new ArrayList<>(threeOfAKind);
      List<Integer> kickers =
          sortedRanks.stream()
              .filter(rank -> !threeOfAKind.contains(rank))
              .collect(Collectors.toList());
      playableCards.addAll(kickers.subList(0, Math.min(2, kickers.size())));
      return new HandRankService.HandEvaluationResult(HandRank.THREE_OF_A_KIND, playableCards);
    }

    // isValidTwoPair sees pairs in getRanksByCount order, because the descending sort comes only
    // after it passes.
    if (pairs.size() >= 2 && isValidTwoPair(boardSortedRanks, board, pairs)) {
      pairs.sort(Collections.reverseOrder());
      List<Integer> playableCards = new ArrayList<>(pairs.subList(0, 2));
      List<Integer> kickers =
          sortedRanks.stream()
              .filter(rank -> !playableCards.contains(rank))
              .collect(Collectors.toList());
      if (!kickers.isEmpty()) {
        playableCards.add(kickers.get(0));
      }
      return new HandRankService.HandEvaluationResult(HandRank.TWO_PAIR, playableCards);
    }

    // Also reached by two pairs that failed isValidTwoPair; all pairs are kept, plus up to three
    // kickers.
    if (!pairs.isEmpty() && !HandRankUtils.hasPair(board)) {
      List<Integer> playableCards = new ArrayList<>(pairs);
      List<Integer> kickers =
          sortedRanks.stream()
              .filter(rank -> !pairs.contains(rank))
              .collect(Collectors.toList());
      playableCards.addAll(kickers.subList(0, Math.min(3, kickers.size())));
      return new HandRankService.HandEvaluationResult(HandRank.PAIR, playableCards);
    }

    // subList(0, 5) needs at least five sorted ranks.
    return new HandRankService.HandEvaluationResult(HandRank.HIGH_CARD, sortedRanks.subList(0, 5));
  }

  /**
   * Returns false when the board has two pair and exactly two pairs exist overall, or when more
   * than two exist and the first two are both on the board.
   */
  private static boolean isValidTwoPair(
      List<Integer> boardSortedRanks, List<String> board, List<Integer> pairs) {
    // Board has two pairs and there are more pairs overall
    if (HandRankUtils.hasTwoPair(board) && pairs.size() > 2) {
      // Valid only if the first two pairs are not both on the board
      return !boardSortedRanks.contains(pairs.get(0)) || !boardSortedRanks.contains(pairs.get(1));
    }
    // With two pairs on the board and exactly two pairs overall, both pairs come from the board
    return !HandRankUtils.hasTwoPair(board) || pairs.size() != 2;
  }
}
