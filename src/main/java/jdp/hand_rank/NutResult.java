/*
 * Holds the outcome of comparing a range with and without dead cards. It carries the total and
 * per-key counts for each side and a single difference value. The two hand-list maps start empty,
 * while the totals and count maps stay null until set.
 */
package jdp.hand_rank;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NutResult {

    private Integer totalRangeCount;
    private Integer totalDeadCardsRangeCount;
    private double difference;

    private Map<String, Integer> rangeCounts;
    private Map<String, Integer> deadCardsRangeCounts;


    private Map<String, List<String>> rangeHands = new HashMap<>();
    private Map<String, List<String>> deadCardsRangeHands = new HashMap<>();

    public void setRangeCounts(Map<String, Integer> rangeCounts) {
        this.rangeCounts = rangeCounts;
    }

    public void setDeadCardsRangeCounts(Map<String, Integer> deadCardsRangeCounts) {
        this.deadCardsRangeCounts = deadCardsRangeCounts;
    }

    public void addRangeHand(String handRank, String hand, boolean isDead) {

    }

    /**
     * A single setter serves both totals: isDead true writes the dead-card total and false writes
     * the plain range total.
     */
    public void setTotalCount(Integer count, boolean isDead) {
        if (isDead) {
            totalDeadCardsRangeCount = count;
        } else {
            totalRangeCount = count;
        }
    }

    /**
     * Stored exactly as passed in. This class never computes it from the totals.
     */
    public void setDifference(double difference) {
        this.difference = difference;
    }

    public Integer getTotalRangeCount() {
        return totalRangeCount;
    }

    public Integer getTotalDeadCardsRangeCount() {
        return totalDeadCardsRangeCount;
    }

    public double getDifference() {
        return difference;
    }

    public Map<String, List<String>> getRangeHands() {
        return rangeHands;
    }

    public Map<String, List<String>> getDeadCardsRangeHands() {
        return deadCardsRangeHands;
    }

    public Map<String, Integer> getRangeCounts() {
        return rangeCounts;
    }

    public Map<String, Integer> getDeadCardsRangeCounts() {
        return deadCardsRangeCounts;
    }
}
