/*
 * Expands shorthand hand ranges such as "QQ+, AJs, KTo+" into explicit two-card strings like
 * "Ah;Jh". Groups are separated by exactly ", ". Groups with "+" are widened upward, and all
 * others are expanded as a single hand class. Every expansion appends to one shared output list,
 * so it keeps the input order.
 */
package jdp.hand_rank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RangeGenerator {
    /**
     * Ordered from lowest to highest, so an index comparison is a rank comparison.
     */
    private static final String RANKS = "23456789TJQKA";
    private static final List<String> SUITS = Arrays.asList("h", "d", "c", "s");

    public static List<String> generateRange(String rangeInput) {
        List<String> hands = new ArrayList<>();
        String[] groups = rangeInput.split(", ");
        for (String group : groups) {
            if (group.contains("+")) {
                expandRangeGroup(group, hands);
            }else {
                processSingleHand(group, hands);
            }
        }
        return hands;
    }

    private static void expandRangeGroup(String group, List<String> hands) {
        String base = group.replace("+", "");
        // A two-character base with equal characters is a pair, which is checked before the suited
        // and offsuit suffixes. Any group that matches none of the three forms adds nothing.
        if (base.length() == 2 && base.charAt(0) == base.charAt(1)) {
            expandPairs(base, hands);
        } else if (base.endsWith("s")) {
            expandSuitedRange(base, hands);
        } else if (base.endsWith("o")) {
            expandOffsuitRange(base, hands);
        }
    }

    /**
     * Adds the starting pair and every higher pair up to aces. For example, "JJ+" gives JJ, QQ, KK
     * and AA, which is 4 × 6 = 24 strings.
     */
    private static void expandPairs(String pair, List<String> hands) {
        int startRank = RANKS.indexOf(pair.charAt(0));
        for (int r = startRank; r < RANKS.length(); r++) {
            generatePairCombinations(RANKS.charAt(r), hands);
        }
    }

    /**
     * Raises the kicker up to one rank below the first card. For example, "KTs+" covers KT, KJ and
     * KQ, with 4 suits each, giving 12 strings.
     */
    private static void expandSuitedRange(String base, List<String> hands) {
        char highRank = base.charAt(0);
        char lowRankStart = base.charAt(1);
        int startIdx = RANKS.indexOf(lowRankStart);
        int highIdx = RANKS.indexOf(highRank);
        for (int lowIdx = startIdx; lowIdx < highIdx; lowIdx++) {
            generateSuitedCombinations(highRank, RANKS.charAt(lowIdx), hands);
        }
    }

    private static void expandOffsuitRange(String base, List<String> hands) {
        char highRank = base.charAt(0);
        char lowRankStart = base.charAt(1);
        int startIdx = RANKS.indexOf(lowRankStart);
        int highIdx = RANKS.indexOf(highRank);
        for (int lowIdx = startIdx; lowIdx < highIdx; lowIdx++) {
            generateOffsuitCombinations(highRank, RANKS.charAt(lowIdx), hands);
        }
    }

    private static void generateSuitedCombinations(char rank1, char rank2, List<String> hands) {
        for (String suit : SUITS) {
            hands.add(rank1 + suit + ";" + rank2 + suit);
        }
    }

    /**
     * Every ordered pair of different suits gives 4 × 3 = 12 strings, and the first card always
     * carries rank1.
     */
    private static void generateOffsuitCombinations(char rank1, char rank2, List<String> hands) {
        for (String s1 : SUITS) {
            for (String s2 : SUITS) {
                if (!s1.equals(s2)) {
                    hands.add(rank1 + s1 + ";" + rank2 + s2);
                }
            }
        }
    }

    /**
     * Uses only suit pairs with j after i, which gives 6 unordered combinations and no duplicates.
     */
    private static void generatePairCombinations(char rank, List<String> hands) {
        for (int i = 0; i < SUITS.size(); i++) {
            for (int j = i + 1; j < SUITS.size(); j++) {
                hands.add(rank + SUITS.get(i) + ";" + rank + SUITS.get(j));
            }
        }
    }

    private static void processSingleHand(String hand, List<String> hands) {
        // Any two-character group is treated as a pair, and only its first character is read.
        if (hand.length() == 2) {
            generatePairCombinations(hand.charAt(0), hands);
        } else if (hand.endsWith("s")) {
            generateSuitedCombinations(hand.charAt(0), hand.charAt(1), hands);
        } else if (hand.endsWith("o")) {
            generateOffsuitCombinations(hand.charAt(0), hand.charAt(1), hands);
        }
    }
}
