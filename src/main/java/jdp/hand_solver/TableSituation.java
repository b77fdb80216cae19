/*
 * Models one poker deal for hand solving: two hand cards, three to five table cards, and CardLine
 * views of the hand, the flop, the table and all cards. The first constructor copies a
 * HandSolver's cards and works out the street from which table cards exist. The second builds a
 * remapped copy of an existing situation by applying value and suit change maps, and keeps the
 * source so shift and position-match queries can compare against it. Most derived facts are
 * computed on first request and cached in nullable fields, with the work delegated to
 * TableSituationSolver or CardLine.
 */
package jdp.hand_solver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jdp.utils.LogLevel;
import jdp.utils.Logger;

/**
 * Instances are mutable: findSuitableHand and findSuitableType rewrite hand card suits in place,
 * but the cached fields are never cleared, so a cached answer reflects the cards as they were when
 * it was first asked for.
 */
public class TableSituation {
    private HandSolver handSolver;
    /**
     * Value remapping applied to the table cards by the derived constructor; stays null on a
     * situation built directly from a HandSolver.
     */
    private Map<String, String> tableValueChangeMap;
    /**
     * Value remapping applied to the hand cards by the derived constructor; null otherwise.
     */
    private Map<String, String> handValueChangeMap;
    /**
     * Suit remapping applied to every card by the derived constructor; null otherwise.
     */
    private Map<String, String> typeChangeMap;
    private CardLine handLine, flopLine, tableLine, cardsLine;
    private Card topTableCard, top2nTableCard;
    /**
     * Entries of cardsLine with flopLine subtracted via CardLine.diff, filled by calculateInitials
     * in both constructors.
     */
    private List<Integer> cardsExceptFlopLine;

    public enum HandStraightStrength {
        NONE,
        SINGLE_CARD,
        DOUBLE_CARD
    }

    /**
     * Null until getCardsExceptFlopLineWithHandPair first builds it.
     */
    private List<Integer> cardsExceptFlopLineWithHandPair = null;

    /**
     * After either constructor exactly one of the three flags is true.
     */
    private Boolean flop, turn, river;
    public TableSituation(HandSolver input) {
        this.handSolver = input;
        this.handLine = new CardLine(input.getOriginalHandList());
        this.flopLine = new CardLine(input.getOriginalFlopCardList());
        this.tableLine = new CardLine(input.getOriginalTableList());
        this.cardsLine = new CardLine(input.getOriginalCardList());
        // These are plain reference assignments, so this instance shares the solver's Card objects
        // and any suit rewrite done here by findSuitableHand is visible through input as well.
        this.hand_1 = input.org_hand_1;
        this.hand_2 = input.org_hand_2;
        this.table_1 = input.org_table_1;
        this.table_2 = input.org_table_2;
        this.table_3 = input.org_table_3;
        this.table_4 = input.org_table_4;
        this.table_5 = input.org_table_5;

        // The street comes from the last table card present. For example, with org_table_4 set and
        // org_table_5 null, turn is true and the other two flags are false.
        if (input.org_table_5 != null) {
            river = true;
            turn = false;
            flop = false;
        } else if (input.org_table_4 != null) {
            river = false;
            turn = true;
            flop = false;
        } else {
            river = false;
            turn = false;
            flop = true;
        }
        // Runs after the four lines are built because it reads cardsLine, flopLine and handLine.
        calculateInitials();
    }

    /**
     * Builds a remapped copy of original for the card list cards, remembering original so the
     * shift and position-match getters have something to compare with.
     */
    public TableSituation(TableSituation original, List<Integer> cards, Map<String, String> table_change_map, Map<String, String> hand_change_map, Map<String, String> typeChangeMap, CardLine solvedFlop) {
        this.tableValueChangeMap = table_change_map;
        this.handValueChangeMap = hand_change_map;
        this.typeChangeMap = typeChangeMap;
        this.originalTableSituation = original;
        this.cards = cards;
        // Hand, table and all-cards lines are remapped, but the flop line is taken as the supplied
        // solvedFlop instead of being derived from original.
        this.handLine = original.getHandLine().getChangedLine(hand_change_map, typeChangeMap);
        this.flopLine = solvedFlop;

        this.tableLine = original.getTableLine().getChangedLine(table_change_map, typeChangeMap);
        this.cardsLine = original.getCardsLine().getChangedLine(table_change_map, typeChangeMap);
        if (CardLine.getHumanReadableCardLine(cards).equals("[A________T_Q_A]") && original.isTurn()) {
            int i = 1;
        }

        // Must follow the line assignments above. It runs before the street flags and hand cards
        // are set, which is possible only because it reads none of them.
        calculateInitials();

        this.flop = original.isFlop();
        this.turn = original.isTurn();
        this.river = original.isRiver();

        // Suits are remapped before values, with the hand value map rather than the table one.
        Card temp_1 = original.hand_1.copyCard().applyTypeChangeMap(typeChangeMap).applyValueChangeMap(hand_change_map);
        Card temp_2 = original.hand_2.copyCard().applyTypeChangeMap(typeChangeMap).applyValueChangeMap(hand_change_map);
        // Keeps hand_1 as the larger card after remapping. When biggerThan returns false,
        // including for two equal cards, the remapped pair is stored swapped.
        if (temp_1.biggerThan(temp_2, false)) {
            this.hand_1 = temp_1;
            this.hand_2 = temp_2;
        } else {
            this.hand_1 = temp_2;
            this.hand_2 = temp_1;
        }

        if (CardLine.getHumanReadableCardLine(cards).equals("[A________T_Q_A]") && original.isTurn()) {
            int i = 1;
        }
        // The first three table cards are always remapped. table_4 and table_5 are remapped only
        // when present, so a flop or turn copy keeps the nulls that the copied street flags
        // assume.
        this.table_1 = original.table_1.copyCard().applyTypeChangeMap(typeChangeMap).applyValueChangeMap(tableValueChangeMap);
        this.table_2 = original.table_2.copyCard().applyTypeChangeMap(typeChangeMap).applyValueChangeMap(tableValueChangeMap);
        this.table_3 = original.table_3.copyCard().applyTypeChangeMap(typeChangeMap).applyValueChangeMap(tableValueChangeMap);
        this.table_4 = original.table_4 != null? original.table_4.copyCard().applyTypeChangeMap(typeChangeMap).applyValueChangeMap(tableValueChangeMap) : null;
        this.table_5 = original.table_5 != null? original.table_5.copyCard().applyTypeChangeMap(typeChangeMap).applyValueChangeMap(tableValueChangeMap) : null;
    }

    /**
     * Requires handLine to hold at least two cards. pairInHands is fixed here from its first two
     * values.
     */
    private void calculateInitials() {

        cardsExceptFlopLine = CardLine.diff(cardsLine.getLine(), flopLine.getLine());
        pairInHands = handLine.getCardList().get(0).value.equals(handLine.getCardList().get(1).value);
    }

    public CardLine getHandLine() {
        return handLine;
    }

    public CardLine getFlopLine() {
        return flopLine;
    }

    public CardLine getTableLine() {
        return tableLine;
    }

    public CardLine getCardsLine() {
        return cardsLine;
    }

    public List<Integer> getCardsExceptFlopLine() {
        return cardsExceptFlopLine;
    }

    public List<Integer> getCardsExceptFlopLineWithHandPair() {
        if (cardsExceptFlopLineWithHandPair == null) {
            cardsExceptFlopLineWithHandPair = CardLine.sum(getCardsExceptFlopLine(), handLine.getLine());
        }
        return cardsExceptFlopLineWithHandPair;
    }

    public Map<String, String> getTableValueChangeMap() {
        return tableValueChangeMap;
    }

    public Map<String, String> getHandValueChangeMap() {
        return handValueChangeMap;
    }

    public Boolean isTurn() {
        return turn;
    }

    public Boolean isFlop() {
        return this.flop;
    }

    public Boolean isRiver() {
        return river;
    }

    private Integer topHandShiftFromOriginal = null;
    /**
     * Computed once against originalTableSituation. The first constructor leaves that field null,
     * and this getter and the other comparison getters pass it on as is.
     */
    public Integer getTopHandShift() {
        if (topHandShiftFromOriginal == null) {
            topHandShiftFromOriginal = TableSituationSolver.getTopHandShift(originalTableSituation, this);
        }
        return topHandShiftFromOriginal;
    }

    private Integer lowHandShiftFromOriginal = null;
    public Integer getLowHandShift() {
        if (lowHandShiftFromOriginal == null) {
            lowHandShiftFromOriginal = TableSituationSolver.getLowHandShift(originalTableSituation, this);
        }
        return lowHandShiftFromOriginal;
    }

    private Integer handShiftFromOriginal = null;
    public Integer getHandShift() {
        if (handShiftFromOriginal == null) {
            handShiftFromOriginal = TableSituationSolver.getHandShift(originalTableSituation, this);
        }
        return handShiftFromOriginal;
    }

    private Integer tablePositionMatchWithOriginal = null;
    /**
     * Compares the original table line with this one through TableSituationSolver.samePositions
     * and caches the count.
     */
    public Integer getTablePositionMatch() {
        if (tablePositionMatchWithOriginal == null) {
            tablePositionMatchWithOriginal = TableSituationSolver.samePositions(this.originalTableSituation.getTableLine().getLine(), this.tableLine.getLine());
        }
        return tablePositionMatchWithOriginal;
    }

    private Integer topTablePositionMatchWithOriginal = null;
    /**
     * Like getTablePositionMatch, but uses TableSituationSolver.sameTopPositions.
     */
    public Integer getTopTablePositionMatch() {
        if (topTablePositionMatchWithOriginal == null) {
            topTablePositionMatchWithOriginal = TableSituationSolver.sameTopPositions(this.originalTableSituation.getTableLine().getLine(), this.tableLine.getLine());
        }
        return topTablePositionMatchWithOriginal;
    }

    /**
     * Caches the highest table card; calculate2nTopCard calls this repeatedly and relies on the
     * cache.
     */
    public Card getTopTableCard() {
        if (topTableCard == null) {
            topTableCard = calculateTopCard();
        }
        return topTableCard;
    }

    public Card get2nTopTableCard() {
        if (top2nTableCard == null) {
            this.top2nTableCard = calculate2nTopCard();
        }
        return top2nTableCard;
    }

    /**
     * On the flop table_1 is returned unchecked, and on later streets only table_4 and table_5 are
     * compared with it. The code therefore treats table_1 as the highest flop card, which presumes
     * the flop is given in descending order.
     */
    private Card calculateTopCard() {
        if (this.isFlop()) {
            return this.table_1;
        } else if (this.isTurn()) {
            return Card.returnBigger(table_1, table_4);
        } else {
            return Card.returnBigger(table_1, Card.returnBigger(table_4, table_5));
        }
    }

    /**
     * On the flop table_2 is taken as second-highest under the same ordering assumption. Otherwise
     * every table card that isEqual to the top card is dropped and the largest remaining one is
     * picked. For example, on a turn of K,9,4 with an A added, the top card is A and the result is
     * K.
     */
    private Card calculate2nTopCard() {
        if (this.isFlop()) {
            return this.table_2;
        } else {
            ArrayList<Card> other_cards = new ArrayList<>();
            if (!this.table_1.isEqual(this.getTopTableCard())) {
                other_cards.add(this.table_1);
            }
            if (!this.table_2.isEqual(this.getTopTableCard())) {
                other_cards.add(this.table_2);
            }
            if (!this.table_3.isEqual(this.getTopTableCard())) {
                other_cards.add(this.table_3);
            }
            if (!this.table_4.isEqual(this.getTopTableCard())) {
                other_cards.add(this.table_4);
            }
            if (this.isRiver() && !this.table_5.isEqual(this.getTopTableCard())) {
                other_cards.add(this.table_5);
            }

            // Left null if every candidate matched the top card.
            Card result = null;
            for (Card card : other_cards) {
                if (result == null) {
                    result = card;
                } else {
                    result = Card.returnBigger(result, card);
                }
            }
            return result;
        }
    }
    
    private Integer handPositionMatchWithOriginal = null;
    /**
     * Compares the original hand line with this one position by position and caches the count.
     */
    public Integer getHandPositionMatch() {
        if (handPositionMatchWithOriginal == null) {
            handPositionMatchWithOriginal = TableSituationSolver.samePositions(this.originalTableSituation.getHandLine().getLine(), this.handLine.getLine());
        }
        return handPositionMatchWithOriginal;
    }

    private Integer turnShiftFromOriginal;
    private Integer riverShiftFromOriginal;
    private Integer pairIndex, topHandIndex, lowHandIndex, highCardIndex;
    private Integer secondPairIndex;
    private Boolean pairOnTable, pairInHands, pairCombined, twoPairsCombined, threeOfTheKind;
    private Boolean topHandPair, lowHandPair, straightOnTable, straightInHands;
    private Integer straightCountWithOne, straightCountWithTwo;
    private HandStraightStrength handStraightStrength;
    private Integer tableStraightCountWithOne, tableStraightCountWithTwo;
    private TableSituation originalTableSituation;
    private List<Integer> cards;

    public Integer getPairIndex() {
        if(pairIndex == null) {
            pairIndex = TableSituationSolver.getPairIndex(this);
        }
        return pairIndex;
    }

    public Integer getSecondPairIndex() {
        if(secondPairIndex == null) {
            secondPairIndex = TableSituationSolver.getSecondPairIndex(this);
        }
        return secondPairIndex;
    }

    public Integer getTopHandIndex() {
        if(topHandIndex == null) {
            topHandIndex = TableSituationSolver.getTopHandIndex(this);
        }
        return topHandIndex;
    }

    public Integer getLowHandIndex() {
        if(lowHandIndex == null) {
            lowHandIndex = TableSituationSolver.getLowHandIndex(this);
        }
        return lowHandIndex;
    }

    /**
     * Straight counts over all cards come from cardsLine, while the table variants below use
     * tableLine only.
     */
    public Integer getHandStraightCountWithOne() {
        if(straightCountWithOne == null) {
            straightCountWithOne = this.cardsLine.straightCountWithOne();
        }
        return straightCountWithOne;
    }

    public Integer getHandStraightCountWithTwo() {
        if(straightCountWithTwo == null) {
            straightCountWithTwo= this.cardsLine.straightCountWithTwo();
        }
        return straightCountWithTwo;
    }

    public Integer getTableStraightCountWithOne() {
        if(tableStraightCountWithOne == null) {
            tableStraightCountWithOne = this.tableLine.straightCountWithOne();
        }
        return tableStraightCountWithOne;
    }

    public Integer getTableStraightCountWithTwo() {
        if(tableStraightCountWithTwo == null) {
            tableStraightCountWithTwo = this.tableLine.straightCountWithTwo();
        }
        return tableStraightCountWithTwo;
    }

    public Integer getHighCardIndex() {
        if(highCardIndex == null) {
            highCardIndex = TableSituationSolver.getHighCardIndex(this);
        }
        return highCardIndex;
    }

    public Boolean hasLowHandpair() {
        if(lowHandPair == null) {
            lowHandPair = TableSituationSolver.hasLowHandPair(this);
        }
        return lowHandPair;
    }

    public Boolean hasTopHandpair() {
        if(topHandPair == null) {
            topHandPair = TableSituationSolver.hasTopHandPair(this);
        }
        return topHandPair;
    }

    public Boolean hasStraightOnTable() {
        if(straightOnTable == null) {
            straightOnTable = tableLine.hasStraight();
        }
        return straightOnTable;
    }

    public Boolean hasStraightInHands() {
        if(straightInHands == null) {
            straightInHands = cardsLine.hasStraight();
        }
        return straightInHands;
    }

    /**
     * Fixed at construction from handLine, whereas hasPocketPair re-reads hand_1 and hand_2 on
     * each call.
     */
    public Boolean hasPairInHands() {
        return pairInHands;
    }

    public Boolean hasCombinedPair() {
        if(pairCombined == null) {
            pairCombined = TableSituationSolver.hasCombinedPair(this);
        }
        return pairCombined;
    }

    public Boolean hasTwoCombinedPairs() {
        if(twoPairsCombined == null) {
            twoPairsCombined = TableSituationSolver.hasTwoCombinedPairs(this);
        }
        return twoPairsCombined;
    }

    public Boolean has3ofTheKind() {
        if(threeOfTheKind == null) {
            threeOfTheKind = TableSituationSolver.has3ofTheKind(this);
        }
        return threeOfTheKind;
    }

    public Boolean hasPocketPair() {
        return this.hand_1.value.equals(this.hand_2.value);
    }

    /**
     * True only for exactly four cards of one suit, counting hand and table cards; five or more
     * counts as a flush, not a draw.
     */
    public Boolean hasFlushDraw() {
        return (calculateMaxSameType("") == 4);
    }

    public Boolean hasFlush() {
        return (calculateMaxSameType("") >= 5);
    }

    /**
     * Counts every hand and table card by suit; cards with other suit strings add to no counter.
     * For example, two heart hand cards and a flop of three hearts give count_h 5, so hasFlush
     * holds.
     */
    public int calculateMaxSameType(String type) {
        Integer count_h = 0;
        Integer count_d = 0;
        Integer count_s = 0;
        Integer count_c = 0;
        ArrayList<Card> cardList = new ArrayList<>();
        cardList.add(this.hand_1);
        cardList.add(this.hand_2);
        cardList.add(this.table_1);
        cardList.add(this.table_2);
        cardList.add(this.table_3);
        if(this.table_4 != null) {
            cardList.add(this.table_4);
        }
        if(this.table_5 != null) {
            cardList.add(this.table_5);
        }

        for (Card card: cardList) {
            if (card.type.equals("h")) {
                count_h+=1;
            } else if (card.type.equals("d")) {
                count_d+=1;
            } else if (card.type.equals("s")) {
                count_s+=1;
            } else if (card.type.equals("c")) {
                count_c += 1;
            }
        }
        // A specific suit letter returns that suit's count; any other string, such as the empty
        // one used by the flush checks, returns the largest of the four counts.
        if (type.equals("h")) {
            return count_h;
        } else if (type.equals("d")) {
            return count_d;
        } else if (type.equals("s")) {
            return count_s;
        } else if  (type.equals("c")) {
            return count_c;
        } else {
            return Math.max(Math.max(Math.max(count_h, count_d), count_s), count_c);
        }
    }

    public HandSolver getHandSolverReference() {
        return this.handSolver;
    }

    public Integer getTurnShiftFromOriginal() {
        if (this.turnShiftFromOriginal == null) {
            this.turnShiftFromOriginal = TableSituationSolver.getTurnShift(this.originalTableSituation, this);
        }
        return this.turnShiftFromOriginal;
    }

    public Integer getRiverShiftFromOriginal() {
        if (this.riverShiftFromOriginal == null) {
            this.riverShiftFromOriginal = TableSituationSolver.getRiverShift(this.originalTableSituation, this);
        }
        return this.riverShiftFromOriginal;
    }

    /**
     * Compares the two hand-line cards by integer value; on a tie the second card is returned.
     */
    public Card getHighHandCard() {
        return (this.getHandLine().getCardList().get(0).getIntValue() > this.getHandLine().getCardList().get(1).getIntValue())? this.getHandLine().getCardList().get(0) : this.getHandLine().getCardList().get(1);
    }

    /**
     * Cached; when cardsLine has no straight it is NONE without asking cardsLine, otherwise
     * cardsLine grades the straight against the hand line's cards.
     */
    public HandStraightStrength getHandStraightStrength() {
        if (this.handStraightStrength == null) {
            if (this.hasStraightInHands()) {
                this.handStraightStrength = this.cardsLine.getHandStraightStrength(this.handLine.getLine());
            } else {
                this.handStraightStrength = HandStraightStrength.NONE;
            }
        }
        return this.handStraightStrength;
    }

    /**
     * table_4 and table_5 stay null until the turn and the river respectively.
     */
    private Card hand_1, hand_2, table_1, table_2, table_3, table_4 = null, table_5 = null;
    public Card getHand1() {
        return this.hand_1;
    }

    public Card getHand2() {
        return this.hand_2;
    }

    public Card getTable1() {
        return this.table_1;
    }

    public Card getTable2() {
        return this.table_2;
    }
    public Card getTable3() {
        return this.table_3;
    }

    public Card getTable4() {
        return this.table_4;
    }

    public Card getTable5() {
        return this.table_5;
    }

    /**
     * Compares the card with all five table slots, including the unset ones on the flop or turn.
     */
    public boolean matchesAnyOnTable(Card card) {
        return (card.isEqual(getTable1()) || card.isEqual(getTable2()) || card.isEqual(getTable3()) || card.isEqual(getTable4()) || card.isEqual(getTable5()));
    }

    /**
     * Rotates the suit of the chosen hand card or cards, then checks the result. With sameType the
     * other card takes the same suit; otherwise the other card is rotated only if it now shares
     * the rotated card's suit. counter counts retries and starts from the caller's value.
     */
    public boolean findSuitableHand(boolean changeFirst, boolean changeSecond, boolean sameType, boolean hasFlush, int counter) {
        if (changeFirst) {
            findSuitableType(this.hand_1);
            if (sameType) {
                this.hand_2.type = this.hand_1.type;
            } else {
                if (this.hand_1.type.equals(this.hand_2.type)) {
                    findSuitableType(this.hand_2);
                }
            }
        }

        // When both flags are set this second pass runs after the first, so hand_1 may be rotated
        // again here.
        if (changeSecond) {
            findSuitableType(this.hand_2);
            if (sameType) {
                this.hand_1.type = this.hand_2.type;
            } else {
                if (this.hand_2.type.equals(this.hand_1.type)) {
                    findSuitableType(this.hand_1);
                }
            }
        }
        // retry with further suit rotations until the flush state matches the expected one and no
        // hand card is on the table
        if (hasFlush != this.hasFlush() || matchesAnyOnTable(this.hand_1) || matchesAnyOnTable(this.hand_2)) {
            // Starting from counter 0, calls run at counters 0 to 3, so there are four rounds of
            // rotation before giving up with false. Four rounds walk the whole four-suit cycle.
            if (counter > 2) {
                Logger.log(LogLevel.WARN, "HandTypeChange", "Could not find proper type!");
                return false;
            }

            // Suits rotated in earlier rounds are kept, so each retry moves on from where the last
            // one stopped.
            return findSuitableHand(changeFirst, changeSecond, sameType, hasFlush, counter+1);
        }
        return true;
    }

    // rotates the suit until the card no longer collides with a table card
    public void findSuitableType(Card card) {
        // Suits advance in the fixed cycle c, s, d, h and back to c; any other suit string is left
        // unchanged by the switch.
        switch(card.type) {
            case "c":
                card.type = "s";
                break;
            case "s":
                card.type = "d";
                break;
            case "d":
                card.type = "h";
                break;
            case "h":
                card.type = "c";
                break;
        }
        if (matchesAnyOnTable(card)) {
            findSuitableType(card);
        }
    }
}
