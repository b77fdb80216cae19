package jdp.hand_solver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jdp.utils.LogLevel;
import jdp.utils.Logger;

/**
 * Keeps two 14-slot views of a card list, indexed by rank minus 1 (2 at index 1, K at 12, A at 13
 * and mirrored to 0). One is a 0/1 presence line and the other a per-rank count line.
 */
public class CardLine {

    private List<Integer> current_card_line;
    private List<Integer> current_count_card_line;
    private List<Card> card_list;

    /*
    Representation of cards in range and flop
    instead of Ah 8h 3d 5c the line is [1, 0, 1, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1]
        A 2 3 4 5 6 7 8 9 T J Q K A
    note the A is both in first and last position

    Based on this we can for example iterate through possible card combinations and count straigts and count +1/+2 straigts
     */
    public CardLine (List<Card> cards) {
        this.card_list = cards;
        // Fixed-size lists from Arrays.asList: set works, but add or remove would throw.
        current_card_line = Arrays.asList(0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0);
        current_count_card_line = Arrays.asList(0,0,0,0, 0,0,0,0, 0,0,0,0, 0,0);
        // Deal with single cards in hand
        for (Card card : cards){
            // Every card must have a known rank. An unknown one gives getIntValue 0 and index -1,
            // which throws.
            int current_index = card.getIntValue() - 1;
            current_card_line.set(current_index, 1);
            // Duplicates are counted, e.g. two kings give 2 at index 12 while the presence line
            // stays at 1.
            current_count_card_line.set(current_index, current_count_card_line.get(current_index) + 1);
            // Have an A at the start of the array too for easier calculations
            if (current_index == 13) {
                current_card_line.set(0, 1);
                current_count_card_line.set(0, current_count_card_line.get(0) + 1);
            }
        }
    }

    /**
     * Types are remapped before values. resultChangeMap may be null but typeChangeMap must not be.
     * A new line is returned and this one is left as is.
     */
    public CardLine getChangedLine (Map<String, String> resultChangeMap, Map<String, String> typeChangeMap) {
        List<Card> tempCards = new ArrayList<>();
        for (Card card : card_list){
            tempCards.add(card.applyTypeChangeMap(typeChangeMap).applyValueChangeMap(resultChangeMap));
        }

        return new CardLine(tempCards);
    }

    /**
     * Returns the list given to the constructor itself, not a copy.
     */
    public List<Card> getCardList() {
        return card_list;
    }

    /**
     * Scans windows from T-A (ending at 13) down to 2-6 (ending at 5) and decides on the highest
     * straight fully present on this line. The A-5 window is not scanned. hand_line uses the same
     * indexing. Holding the window's top rank gives SINGLE_CARD, and holding both the top rank and
     * the one below gives DOUBLE_CARD.
     */
    public TableSituation.HandStraightStrength getHandStraightStrength (List<Integer> hand_line){

        for(int i=13; i >= 5; i--){
            if (  this.current_card_line.get(i - 4)
                    + this.current_card_line.get(i - 3)
                    + this.current_card_line.get(i - 2)
                    + this.current_card_line.get(i - 1)
                    + this.current_card_line.get(i)     == 5){
                // straight on table

                // check if the hand support the straight
                if (hand_line.get(i) > 0 && hand_line.get(i - 1) > 0){
                    return TableSituation.HandStraightStrength.DOUBLE_CARD;
                } else if(hand_line.get(i) > 0){
                    return TableSituation.HandStraightStrength.SINGLE_CARD;
                } else {
                    // not supporting cards
                    return TableSituation.HandStraightStrength.NONE;
                }
            }
        }
        return TableSituation.HandStraightStrength.NONE;
    }

    /**
     * The sum-equals-5 test assumes 0/1 entries. A count line with pairs can reach 5 without five
     * distinct ranks. Index 0 must mirror 13 for A-5 to be found.
     */
    public static Boolean hasStraight (List<Integer> line) {
        int steak = 0;

        if (line.toString().equals("[0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0]")){
            steak = 1;
        }

        // Check every run of five consecutive positions, from A-5 up to T-A
        for (int i=0; i <= 9; i++){
            if (   line.get(i)
                    + line.get(i+1)
                    + line.get(i+2)
                    + line.get(i+3)
                    + line.get(i+4)     == 5) {
                // straight found
                return true;
            }
        }
        return false;
    }

    public Boolean hasStraight() {
        return CardLine.hasStraight(this.getLine());
    }

    // Count number of possible straigts with one more card
    public Integer straightCountWithOne () {
        return CardLine.straightCountWithOne(this.current_card_line);
    }

    /**
     * Tries each absent rank once, with index 0 standing for the ace and mirrored to 13. Index 13
     * is skipped so the ace is not tried twice. For example, 5-6-7-8 alone gives 2 (adding 4 or
     * 9). If the line already holds a straight, every absent rank counts.
     */
    public static Integer straightCountWithOne (List<Integer> card_line) {
        int result = 0;
        for (int i=0; i<= 12; i++) {
            List<Integer> temp_card_line = new ArrayList<>(card_line);
            if (temp_card_line.get(i) == 0) {
                temp_card_line.set(i, 1);
                // If the Ace is set here then set the last one too
                if (i == 0) {
                    temp_card_line.set(13, 1);
                }
                result += CardLine.hasStraight(temp_card_line) ? 1 : 0;
            }

        }

        return result;
    }

    // Count number of possible straigts with two more cards
    public Integer straightCountWithTwo() {
        return CardLine.straightCountWithTwo(this.current_card_line);
    }

    /**
     * Counts unordered pairs of distinct absent ranks, with i below j, that complete a straight.
     * The ace enters only as j = 13 and is mirrored to index 0, so each pair is counted once.
     */
    public static Integer straightCountWithTwo(List<Integer> card_line) {
        if (CardLine.getHumanReadableCardLine(card_line).equals("[______7_9T_QK_]")
                || CardLine.getHumanReadableCardLine(card_line).equals("[A_____7_9TJ__A]")) {
            Logger.log(LogLevel.DEBUG, "DEBUG_TEST", "");
        }
        int result = 0;
        for (int i=1; i <= 12; i++) {
            List<Integer> temp_card_line_lvl1 = new ArrayList<>(card_line);
            if (temp_card_line_lvl1.get(i) == 0) {
                temp_card_line_lvl1.set(i, 1);

                // Run a second level iterating over the second card
                for (int j=i+1; j <= 13; j++) {
                    List<Integer> temp_card_line_lvl2 = new ArrayList<>(temp_card_line_lvl1);
                    if (temp_card_line_lvl2.get(j) == 0) {
                        temp_card_line_lvl2.set(j, 1);
                        // Treat Ace twice
                        if (j == 13) {
                            temp_card_line_lvl2.set(0, 1);
                        }
                        result += CardLine.hasStraight(temp_card_line_lvl2) ? 1 : 0;
                    }
                }
            }
        }

        return result;
    }

    public List<Integer> getLine() {
        return current_card_line;
    }

    public List<Integer> getCountLine() {
        return current_count_card_line;
    }

    /**
     * Sums the presence line and removes the doubled ace, e.g. Ah 8h 3d 5c sums to 5 and counts as
     * 4. Duplicate ranks count once.
     */
    public Integer getCardCount(){
        Integer sum = 0;
        for (int i : current_card_line){
            sum += i;
        }

        // Because 1 and 14 are both at the same array -> "A" - see if aces were set and subtract from the count
        if (current_card_line.get(13) == current_card_line.get(0)){
            if (current_card_line.get(0) == 1) {
                sum -= 1;
            }
        } else {
            Logger.log(LogLevel.ERROR,"ACE_ERROR", "for line " + current_card_line.toString() + " A is not set correctly");
        }
        return sum;
    }

    /**
     * Works on a copy of original_cards, so neither input changes. Only entries equal to 1 in
     * original_flop clear a rank, so a count line holding 2 leaves that rank in place.
     */
    public static List<Integer> diff(List<Integer> original_cards, List<Integer> original_flop){
        List<Integer> result = new ArrayList<>(original_cards);
        for(int i =0; i<=13 ; i++){
            if (original_flop.get(i) == 1){
                result.set(i, 0);
            }
        }
        // Check if 1 and 14 are both correctly calculated (the original array has both set)
        if (result.get(0) != result.get(13)){
            Logger.log(LogLevel.ERROR,"ACE_ERROR", "After diff calculation for line " + result.toString() + " A has different values");
        }
        return result;
    }

    /**
     * Ranks marked 1 in list_two are set on a copy of list_one. The entries of list_one, including
     * counts above 1, are kept.
     */
    public static List<Integer> sum(List<Integer> list_one, List<Integer> list_two){
        List<Integer> result = new ArrayList<>(list_one);
        for(int i =0; i<=13 ; i++){
            if (list_two.get(i) == 1){
                result.set(i, 1);
            }
        }
        // Check if 1 and 14 are both correctly calculated (the original array has both set)
        if (result.get(0) != result.get(13)){
            Logger.log(LogLevel.ERROR,"ACE_ERROR", "After sum calculation for line " + result.toString() + " A has different values");
        }
        return result;
    }

    public String getHumanReadableCardLine() {
        return CardLine.getHumanReadableCardLine(this.getLine());
    }

    /**
     * For example, Ah 8h 3d 5c gives "[A_3_5__8_____A]". Any nonzero entry prints its rank.
     */
    public static String getHumanReadableCardLine(List<Integer> cards) {
        String result = "[";
        result += cards.get(0) == 0 ? "_" : "A";
        result += cards.get(1) == 0 ? "_" : "2";
        result += cards.get(2) == 0 ? "_" : "3";
        result += cards.get(3) == 0 ? "_" : "4";
        result += cards.get(4) == 0 ? "_" : "5";
        result += cards.get(5) == 0 ? "_" : "6";
        result += cards.get(6) == 0 ? "_" : "7";
        result += cards.get(7) == 0 ? "_" : "8";
        result += cards.get(8) == 0 ? "_" : "9";
        result += cards.get(9) == 0 ? "_" : "T";
        result += cards.get(10) == 0 ? "_" : "J";
        result += cards.get(11) == 0 ? "_" : "Q";
        result += cards.get(12) == 0 ? "_" : "K";
        result += cards.get(13) == 0 ? "_" : "A";

        result += "]";
        return result;

    }

}
