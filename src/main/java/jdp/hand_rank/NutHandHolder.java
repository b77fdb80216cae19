/*
 * Collects hole-card combinations grouped by HandRank and numbers each one with a running counter,
 * so a hand's nutNo records when it was added across all ranks. addHand and addHandFull fill the
 * store. getHandStrength, getNutsMap, getNuts and toList then read it back, ranked by those
 * numbers. secondsElapsed is only carried along and printed by toList.
 */
package jdp.hand_rank;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class NutHandHolder {

    /**
     * Next number to hand out. It starts at 1 and goes up only when a hand is actually stored, so
     * it always ends one above the number of stored hands.
     */
    private int counter = 1;
    HashMap<HandRank, List<Hand>> nuts = new HashMap<>();
    double secondsElapsed;

    public HashMap<HandRank, List<Hand>> getNuts() {
        return nuts;
    }

    public double getSecondsElapsed() {
        return secondsElapsed;
    }

    public void setSecondsElapsed(double secondsElapsed) {
        this.secondsElapsed = secondsElapsed;
    }

    /**
     * Skips a hand already stored under this rank in either card order. For example, with
     * "Ah","Kd" stored, "Kd","Ah" is ignored and uses no number.
     */
    public void addHand(HandRank handRank, List<String> holeCards) {
        String hand = String.join("", holeCards);
        String reversedHand = reverse(holeCards);
        if (nuts.containsKey(handRank)) {
            if (nuts.get(handRank).stream().noneMatch(p -> p.getCode().equals(hand) || p.getCode().equals(reversedHand))) {
                nuts.get(handRank).add(new Hand(hand, holeCards, counter));
                counter++;
            }
        } else {
            List<Hand> hands = new ArrayList<>();
            hands.add(new Hand(hand, holeCards, counter));
            nuts.put(handRank, hands);
            counter++;
        }
    }

    /**
     * Same as addHand but with no duplicate check, so repeated hands each take a new number.
     */
    public void addHandFull(HandRank handRank, List<String> holeCards) {
        String hand = String.join("", holeCards);
        if (nuts.containsKey(handRank)) {
            nuts.get(handRank).add(new Hand(hand, holeCards, counter));
            counter++;
        } else {
            List<Hand> hands = new ArrayList<>();
            hands.add(new Hand(hand, holeCards, counter));
            nuts.put(handRank, hands);
            counter++;
        }
    }

    /**
     * Finds the hand's position in the ranked map: first the exact two-card key in either order,
     * then keys made of the first character of each card. The position is then scaled by counter.
     */
    public Double getHandStrength(List<String> hands) {
        Map<String, Integer> map = getNutsMap(counter);
        Integer handNo = null;
        String card1 = hands.get(0);
        String card2 = hands.get(1);
        String card1Rank = String.valueOf(card1.charAt(0));
        String card2Rank = String.valueOf(card2.charAt(0));
        if (map.containsKey(card1 + card2)) {
            handNo = map.get(card1 + card2);
        } else if (map.containsKey(card2 + card1)) {
            handNo = map.get(card2 + card1);
        } else if (map.containsKey(card1Rank + card2Rank)) {
            handNo = map.get(card1Rank + card2Rank);
        } else if (map.containsKey(card2Rank + card1Rank)) {
            handNo = map.get(card2Rank + card1Rank);
        }
        if (handNo == null) {
            return 0.0;
        }
        // The arithmetic is done in int before the cast, so the result is a whole number. For
        // example, with handNo 2 and counter 5, 200 / 5 = 40, giving 40.0.
        return (double) (handNo * 100/ counter);
    }

    /**
     * Orders all stored hands by ascending nutNo and assigns them positions 1, 2, 3… in that
     * order. A repeated card key keeps its first position, although the counter still advances for
     * it.
     */
    public Map<String, Integer> getNutsMap(int count) {
        AtomicInteger i = new AtomicInteger(1);
        return nuts.values().stream()
                .flatMap(Collection::stream)  // Flatten all lists into a single stream
                .sorted(Comparator.comparingInt(hand -> hand.nutNo)) // Sort by nutNo in ascending order
                .limit(count)  // Take only the first `count` items
                .collect(Collectors.toMap(
                        hand -> String.join("", hand.cards),  // Convert List<String> to a String key
                        hand -> i.getAndIncrement(),           // Generate sequential values starting from 1
                        (e1, e2) -> e1,  // Merge function: keep the first entry
                        LinkedHashMap::new  // Use LinkedHashMap to preserve order
                ));
    }

    /**
     * Only the first two cards are used, swapped.
     */
    private String reverse(List<String> holeCards) {
        return holeCards.get(1) + holeCards.get(0);
    }

    /**
     * nutNo is the counter value at insertion. It is the only field that the sorting code reads.
     */
    static class Hand {

        Hand(String code, List<String> cards, int nutNo) {
            this.code = code;
            this.cards = cards;
            this.nutNo = nutNo;
        }

        String code;
        int nutNo;
        List<String> cards;

        public String getCode() {
            return code;
        }

        public int getNutNo() {
            return nutNo;
        }

        public List<String> getCards() {
            return cards;
        }
    }

    /**
     * Returns the hands with the highest nutNo first, keyed by rank 1 for the most recently added
     * hand, then 2, and so on.
     */
    public Map<Integer, List<String>> getNuts(int count) {
        AtomicInteger i = new AtomicInteger(1);
        return nuts.values().stream()
                .flatMap(Collection::stream)  // Flatten all lists into a single stream
                .sorted(Comparator.comparingInt(hand -> -hand.nutNo)) // Sort by nutNo in descending order
                .limit(count)  // Take only the top `count` items
                .collect(Collectors.toMap(
                        hand -> i.getAndIncrement(),           // Generate sequential keys starting from 1
                        hand -> hand.cards,                    // Keep the List<String> as the value
                        (e1, e2) -> e1,  // Merge function: keep the first entry
                        LinkedHashMap::new  // Use LinkedHashMap to preserve order
                ));
    }

    /**
     * Concatenates the listings in a fixed rank order. Ranks with no hands add no header, and a
     * final line reports secondsElapsed.
     */
    public List<String> toList() {
        List<String> lines = new ArrayList<>();
        lines.addAll(getOrderedHands(HandRank.STRAIGHT_FLUSH));
        lines.addAll(getOrderedHands(HandRank.FOUR_OF_A_KIND));
        lines.addAll(getOrderedHands(HandRank.FULL_HOUSE));
        lines.addAll(getOrderedHands(HandRank.FLUSH));
        lines.addAll(getOrderedHands(HandRank.STRAIGHT));
        lines.addAll(getOrderedHands(HandRank.THREE_OF_A_KIND));
        lines.addAll(getOrderedHands(HandRank.TWO_PAIR));
        lines.addAll(getOrderedHands(HandRank.PAIR));
        lines.addAll(getOrderedHands(HandRank.HIGH_CARD));
        lines.add("secondsElapsed: " + secondsElapsed);
        return lines;
    }

    private List<String> getOrderedHands(HandRank handRank) {
        if (!nuts.containsKey(handRank)) {
            return Collections.emptyList();
        }
        List<Hand> hands = nuts.get(handRank);
        // Sorts the stored list in place, so the list inside nuts stays in descending nutNo order
        // afterwards.
        hands.sort(Comparator.comparing(Hand::getNutNo).reversed());
        List<String> list = new ArrayList<>();
        list.add("------------" + handRank.name() + "-------------");
        for (Hand hand : hands) {
            list.add("Hand: " + hand.getCode() + " hand rank: " + hand.getNutNo());
        }
        return list;
    }

    public int getCounter() {
        return counter;
    }
}
