/*
 * Turns a dealt flop, turn, river and two-card hand into a canonical form. The constructor sorts
 * the flop and asks the StrategyMapper for a rank renaming and a solved flop. It also builds a
 * suit renaming that turns the flop's suits into h, then d, then c as needed. setHand, setTurn and
 * setRiver store the rest of the situation, and change_table_values must run after them to fill
 * the final turn, river and hand. When the ranks must change and the situation holds more cards
 * than the solved flop line, the final cards come from a TableSituationSolver that is fed every
 * candidate rank line. The result strings and indexed getters read the final fields afterwards.
 */
package jdp.hand_solver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdp.server.StrategyMapper;
import jdp.strategy_managers.StrategyException;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class HandSolver{
    
    /**
     * Flop cards as dealt, placed by the constructor so that org_table_1 is the largest and
     * org_table_3 the smallest under biggerThan(..., true); the turn and river slots stay null
     * until setTurn or setRiver.
     */
    Card org_table_1;
    Card org_table_2;
    Card org_table_3;
    Card org_table_4;
    Card org_table_5;

    /**
     * Hand cards as dealt, larger first; null until setHand, and change_table_values dereferences
     * them, so setHand must come before it.
     */
    Card org_hand_1;
    Card org_hand_2;

    String player_position;

    /**
     * Suit renaming applied to every card before the rank renaming; it starts as the identity on
     * the four suits and the constructor overwrites the entries it decides.
     */
    HashMap<String, String> type_change_map = new HashMap<String, String>();
    /**
     * Rank renaming from the strategy mapper, keyed by the sorted flop ranks; an empty map when no
     * mapper is given.
     */
    HashMap<String, String> value_change_map;

    /**
     * Concatenated ranks of the solved flop; when it equals getFlopValues() only suits have to
     * change.
     */
    String solved_flop;

    /**
     * Renamed cards: the flop three are set in the constructor, while turn, river and hand are set
     * only by change_table_values.
     */
    Card final_table_1;
    Card final_table_2;
    Card final_table_3;
    Card final_table_4;
    Card final_table_5;
    Card final_hand_1;
    Card final_hand_2;

    public HandSolver(String flop, StrategyMapper flop_strategy) {

        type_change_map.put("h","h");
        type_change_map.put("d","d");
        type_change_map.put("c","c");
        type_change_map.put("s","s");

        Logger.log(LogLevel.INFO, "HandSolver","Flop set: " + flop);

        // The flop string needs at least three space-separated cards, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] string_list = flop.split(" ");

        Card flop_1 = new Card(string_list[0]);
        Card flop_2 = new Card(string_list[1]);
        Card flop_3 = new Card(string_list[2]);
        // Each card goes to slot 1 if it beats both others, to slot 3 if both others beat it,
        // otherwise to slot 2. Example with ranks 9, K, 4: K beats both and takes slot 1, 4 loses
        // to both and takes slot 3, and 9 falls through to slot 2.
        if( flop_1.biggerThan(flop_2, true) && flop_1.biggerThan(flop_3, true)  ) {
            this.org_table_1 = flop_1;
        } else if( flop_2.biggerThan(flop_1, true) && flop_3.biggerThan(flop_1, true)  ) {
            this.org_table_3 = flop_1;
        } else {
            this.org_table_2 = flop_1;
        }
        if( flop_2.biggerThan(flop_1, true) && flop_2.biggerThan(flop_3, true)  ) {
            this.org_table_1 = flop_2;
        } else if( flop_1.biggerThan(flop_2, true) && flop_3.biggerThan(flop_2, true)  ) {
            this.org_table_3 = flop_2;
        } else {
            this.org_table_2 = flop_2;
        }
        if( flop_3.biggerThan(flop_1, true) && flop_3.biggerThan(flop_2, true)  ) {
            this.org_table_1 = flop_3;
        } else if( flop_1.biggerThan(flop_3, true) && flop_2.biggerThan(flop_3, true)  ) {
            this.org_table_3 = flop_3;
        } else {
            this.org_table_2 = flop_3;
        }

        
        if(flop_strategy != null) {
            // The key is the three ranks concatenated from largest to smallest, the same string
            // getFlopValues returns.
            this.value_change_map = flop_strategy.getStrategyChangeMap( org_table_1.value +  org_table_2.value + org_table_3.value );
            this.solved_flop = flop_strategy.getSolvedStrategy( this.getFlopValues() );
        } else {
            // Without a mapper the solved flop equals the real one, so change_table_values later
            // takes its suit-only path.
            this.value_change_map = new HashMap<String, String>();
            this.solved_flop = this.getFlopValues();
        }

        // ref_from holds the suits still to be mapped and ref_to the target suits still free;
        // every assignment below removes one entry from each.
        List<String> ref_from = new ArrayList<String>( Arrays.asList("h","d","s","c") );
        List<String> ref_to = new ArrayList<String>( Arrays.asList("h","d","s","c") );

        // Top two ranks are equal and the top card shares its suit with the third: the second
        // card's suit becomes h and the shared suit becomes d.
        if( this.org_table_1.value.equals(this.org_table_2.value) && this.org_table_1.type.equals(this.org_table_3.type) ) {
            type_change_map.put(this.org_table_2.type, "h");
            ref_from.remove( this.org_table_2.type );
            ref_to.remove( "h" );
            type_change_map.put(this.org_table_1.type, "d");
            ref_from.remove( this.org_table_1.type );
            ref_to.remove( "d" );
        }
        else if( org_table_1.type.equals(org_table_2.type) &&  org_table_1.type.equals(org_table_3.type) ) {
            type_change_map.put(org_table_1.type, "h");
            ref_from.remove(org_table_1.type);
            ref_to.remove("h");
        }
        else if( org_table_1.type.equals(org_table_2.type) && !org_table_1.type.equals(org_table_3.type) ) {
            type_change_map.put(org_table_1.type, "h");
            ref_from.remove(org_table_1.type);
            ref_to.remove("h");
            type_change_map.put(org_table_3.type, "d");
            ref_from.remove(org_table_3.type);
            ref_to.remove("d");
        } else if( !org_table_1.type.equals(org_table_2.type) && org_table_1.type.equals(org_table_3.type) ){
            type_change_map.put(org_table_1.type, "h");
            ref_from.remove(org_table_1.type);
            ref_to.remove("h");
            type_change_map.put(org_table_2.type, "d");
            ref_from.remove(org_table_2.type);
            ref_to.remove("d");
        } else if( !org_table_1.type.equals(org_table_2.type) && org_table_2.type.equals(org_table_3.type) ){
            type_change_map.put(org_table_1.type, "h");
            ref_from.remove(org_table_1.type);
            ref_to.remove("h");
            type_change_map.put(org_table_2.type, "d");
            ref_from.remove(org_table_2.type);
            ref_to.remove("d");
        } else if( !org_table_1.type.equals(org_table_2.type) && !org_table_2.type.equals(org_table_3.type) ) {
            type_change_map.put(org_table_1.type, "h");
            ref_from.remove(org_table_1.type);
            ref_to.remove("h");
            type_change_map.put(org_table_2.type, "d");
            ref_from.remove(org_table_2.type);
            ref_to.remove("d");
            type_change_map.put(org_table_3.type, "c");
            ref_from.remove(org_table_3.type);
            ref_to.remove("c");
        }

        // The loop walks a copy because ref_from shrinks inside it; a leftover suit that is also a
        // free target keeps its own name.
        for( String temp : (new ArrayList<String>(ref_from)) ) {
            if( ref_to.contains(temp) ) {
                type_change_map.put(temp, temp);
                ref_from.remove(temp);
                ref_to.remove(temp);
            }
        }

        // The remaining suits are paired by index. Example: flop suits s, c, d in rank order map
        // to h, d, c; that leaves h in ref_from and s in ref_to, so h maps to s.
        if (!ref_from.isEmpty() && !ref_to.isEmpty()) {
            for( int i = 0; i< ref_from.size(); i++ ) {
                type_change_map.put(ref_from.get(i), ref_to.get(i));
            }
        }

        // Suits are renamed before ranks, and the renamed flop is sorted again with
        // biggerThan(..., false) because the rank map can change the order.
        this.final_table_1 = this.org_table_1.applyTypeChangeMap( this.type_change_map ).applyValueChangeMap( this.value_change_map );
        this.final_table_2 = this.org_table_2.applyTypeChangeMap( this.type_change_map ).applyValueChangeMap( this.value_change_map );
        this.final_table_3 = this.org_table_3.applyTypeChangeMap( this.type_change_map ).applyValueChangeMap( this.value_change_map );
        sortFinalTable();
    }

    public List<Card> getSolvedFlopCardList() {
        List<Card> result = new ArrayList<Card>();
        if( this.final_table_1 != null) {
            result.add( this.final_table_1);
        }
        if( this.final_table_2 != null) {
            result.add( this.final_table_2);
        }
        if( this.final_table_3 != null) {
            result.add( this.final_table_3);
        }
        return result;
    }

    public List<Card> getOriginalFlopCardList() {
        List<Card> result = new ArrayList<Card>();
        if( this.org_table_1 != null) {
            result.add( this.org_table_1);
        }
        if( this.org_table_2 != null) {
            result.add( this.org_table_2);
        }
        if( this.org_table_3 != null) {
            result.add( this.org_table_3);
        }
        return result;
    }

    public List<Card> getOriginalHandList() {
        List<Card> result = new ArrayList<Card>();
        if( this.org_hand_1 != null) {
            result.add( this.org_hand_1);
        }
        if( this.org_hand_2 != null) {
            result.add( this.org_hand_2);
        }
        return result;
    }

    public List<Card> getOriginalTableList() {
        // Builds on the flop list, so the order is the sorted flop, then turn, then river, with
        // null slots skipped.
        List<Card> result = this.getOriginalFlopCardList();
        if( this.org_table_4 != null) {
            result.add( this.org_table_4);
        }
        if( this.org_table_5 != null) {
            result.add( this.org_table_5);
        }
        return result;
    }

    public List<Card> getOriginalCardList() {
        // Hand cards are appended after all table cards.
        List<Card> result = this.getOriginalTableList();
        if( this.org_hand_1 != null) {
            result.add( this.org_hand_1);
        }
        if( this.org_hand_2 != null) {
            result.add( this.org_hand_2);
        }
        return result;
    }

    /**
     * Compared against solved_flop to decide whether ranks need renaming; needs all three flop
     * slots filled.
     */
    private String getFlopValues() {
        return this.org_table_1.value +  this.org_table_2.value + this.org_table_3.value;
    }

    public void setHand( String hand ) {
        // Expects two space-separated cards.
        String[] string_list = hand.split(" ");

        Card hand_1 = new Card(string_list[0]);
        Card hand_2 = new Card(string_list[1]);
        // Whichever card beats the other under biggerThan(..., true) goes first; when hand_1 does
        // not beat hand_2, hand_2 is placed first.
        this.org_hand_1 = hand_1.biggerThan(hand_2, true) ? hand_1 : hand_2;
        this.org_hand_2 = hand_1.biggerThan(hand_2, true) ? hand_2 : hand_1;
    }

    public void setPlayerPosition( String situation) {
        this.player_position = situation;
    }

    public String getPlayerPositionString() {
        return this.player_position;
    }

    private void sortFinalTable() {
        // The fields are copied to locals first because the assignments below overwrite the fields
        // being compared; the slot rule is the constructor's, using biggerThan(..., false).
        Card tmp_final_1 = this.final_table_1;
        Card tmp_final_2 = this.final_table_2;
        Card tmp_final_3 = this.final_table_3;

        if( tmp_final_1.biggerThan(tmp_final_2, false ) && tmp_final_1.biggerThan(tmp_final_3, false) ) {
            this.final_table_1 = tmp_final_1;
        } else if( tmp_final_2.biggerThan(tmp_final_1, false ) && tmp_final_3.biggerThan(tmp_final_1, false)  ) {
            this.final_table_3 = tmp_final_1;
        } else {
            this.final_table_2 = tmp_final_1;
        }
        if( tmp_final_2.biggerThan(tmp_final_1, false ) && tmp_final_2.biggerThan(tmp_final_3, false) ) {
            this.final_table_1 = tmp_final_2;
        } else if( tmp_final_1.biggerThan(tmp_final_2, false ) && tmp_final_3.biggerThan(tmp_final_2, false)  ) {
            this.final_table_3 = tmp_final_2;
        } else {
            this.final_table_2 = tmp_final_2;
        }
        if( tmp_final_3.biggerThan(tmp_final_1, false ) && tmp_final_3.biggerThan(tmp_final_2, false) ) {
            this.final_table_1 = tmp_final_3;
        } else if( tmp_final_1.biggerThan(tmp_final_3, false ) && tmp_final_2.biggerThan(tmp_final_3, false)  ) {
            this.final_table_3 = tmp_final_3;
        } else {
            this.final_table_2 = tmp_final_3;
        }
    }

    /**
     * Fills the final turn, river and hand. Throws StrategyException when no value change is found
     * for the extra cards, or when a rule throws one.
     */
    public void change_table_values() throws StrategyException {
        
        // Suit-only path: the ranks already match the solved flop, so every card, the flop
        // included, just takes the type map and is re-sorted.
        if( this.getFlopValues().equals( this.solved_flop ) ) {
            Logger.log(LogLevel.INFO, "TEST_LOG","Solved flop exist " + this.getFlopValues() + ". No need for card value change change just type.");
            this.final_table_1 = this.org_table_1.applyTypeChangeMap( this.type_change_map );
            this.final_table_2 = this.org_table_2.applyTypeChangeMap( this.type_change_map );
            this.final_table_3 = this.org_table_3.applyTypeChangeMap( this.type_change_map );
            sortFinalTable();
            if( this.org_table_4 != null) {
                this.final_table_4 = this.org_table_4.applyTypeChangeMap( this.type_change_map );
            }
            if( this.org_table_5 != null) {
                this.final_table_5 = this.org_table_5.applyTypeChangeMap( this.type_change_map );
            }
            this.final_hand_1 = this.org_hand_1.applyTypeChangeMap( this.type_change_map );
            this.final_hand_2 = this.org_hand_2.applyTypeChangeMap( this.type_change_map );
            return;
        } else {
            Logger.log(LogLevel.INFO, "TEST_LOG","change value " + this.getFlopValues() + " is changed to " + this.solved_flop );
        }

        // Rank lines for the solved flop and for the whole original situation, which are compared
        // to see how many cards still need ranks.
        CardLine solved_flop_line = new CardLine( this.getSolvedFlopCardList() );
        TableSituation original_table = new TableSituation(this);

        // The difference between the card counts of the original situation's line and the solved
        // flop line; a positive value starts the search for the extra cards.
        Integer card_delta = original_table.getCardsLine().getCardCount() - solved_flop_line.getCardCount();
        if(card_delta > 0 ) {
            TableSituationSolver tableSituationSolver = new TableSituationSolver( original_table, this.value_change_map, this.type_change_map, solved_flop_line);
            // The search starts at index 1 on a copy of the solved flop line, so the line kept by
            // solved_flop_line is not changed.
            this.solveHand( tableSituationSolver, new ArrayList<Integer>( solved_flop_line.getLine() ) , card_delta, 1 );

            
            Logger.log(LogLevel.INFO, "ORIGINAL", CardLine.getHumanReadableCardLine( original_table.getCardsLine().getLine()) + "   hand: " + CardLine.getHumanReadableCardLine( original_table.getHandLine().getLine()) + "   table: " + CardLine.getHumanReadableCardLine( original_table.getTableLine().getLine()) );
            // No candidate line was accepted by the solver, so no rank change exists for the extra
            // cards.
            if(!tableSituationSolver.hasResult()){
                throw new StrategyException("Failed to make card change from " + this.getOriginalFlopCardList() + "  to " + this.getSolvedFlopCardList() );
            }
            Logger.log(LogLevel.INFO, "FINAL", tableSituationSolver.getFinalTableSituation().getCardsLine().getHumanReadableCardLine() + "   hand: " + CardLine.getHumanReadableCardLine( tableSituationSolver.getFinalTableSituation().getHandLine().getLine()) + "   table: " + CardLine.getHumanReadableCardLine( tableSituationSolver.getFinalTableSituation().getTableLine().getLine()) );

            // Turn and river take the type map and then the solver's rank map, not
            // value_change_map.
            Map<String,String> result_table_change_map = tableSituationSolver.getFinalTableChangeMap();

            if( this.org_table_4 != null) {
                this.final_table_4 = this.org_table_4.applyTypeChangeMap(this.type_change_map).applyValueChangeMap(result_table_change_map);
            }
            if( this.org_table_5 != null) {
                this.final_table_5 = this.org_table_5.applyTypeChangeMap(this.type_change_map).applyValueChangeMap(result_table_change_map);
            }

            // The hand comes ready from the solver's final situation instead of being mapped here.
            if( this.org_hand_1 != null && this.org_hand_2 != null ) {
                this.final_hand_1 = tableSituationSolver.getFinalTableSituation().getHand1();
                this.final_hand_2 = tableSituationSolver.getFinalTableSituation().getHand2();
            }
        } else {
            // With no positive delta each call fills just one item, with the strategy's rank map:
            // the turn if set and not yet mapped, else the river on the same test, else the hand.
            if( this.org_table_4 != null && this.final_table_4== null ) {
                this.final_table_4 = this.org_table_4.applyTypeChangeMap( this.type_change_map).applyValueChangeMap( this.value_change_map );
            } else if( this.org_table_5 != null && this.final_table_5== null ) {
                this.final_table_5 = this.org_table_5.applyTypeChangeMap( this.type_change_map).applyValueChangeMap( this.value_change_map );
            } else {
                this.transformHand( this.value_change_map );
            }
        }
        
    }

    private void transformHand( Map<String,String> value_change_map ) {
        // Both hand cards take the type map and then the given rank map.
        Card temp1 = this.org_hand_1.applyTypeChangeMap( this.type_change_map).applyValueChangeMap( value_change_map );
        Card temp2 = this.org_hand_2.applyTypeChangeMap( this.type_change_map).applyValueChangeMap( value_change_map );

        // The renamed cards are ordered again, since renaming ranks can swap which one is larger.
        if( temp1.biggerThan(temp2, false) ) {
            this.final_hand_1 = temp1;
            this.final_hand_2 = temp2;
        } else {
            this.final_hand_1 = temp2;
            this.final_hand_2 = temp1;
        }
    }

    /**
     * Depth-first search over every way to turn cards_to_add zero entries of the line, indices 1
     * to 13, into 1. Each set is tried once, in increasing index order, and every complete line
     * goes to tryNewLine. Restarting the recursion at i works because entry i is already 1 in the
     * copy. Setting index 13 also sets index 0. Example: with two cards to add and zeros only at
     * 3, 7 and 13, the lines tried mark {3,7}, {3,13} and {7,13}, and the last two also mark 0.
     * The line needs at least 14 entries.
     */
    private void solveHand( TableSituationSolver tableSituationSolver, List<Integer> previous_card_line, Integer cards_to_add, Integer previous_card_index ) throws StrategyException {
        for( int i = previous_card_index ; i <= 13; i++) {
            if( previous_card_line.get(i) == 0) {

                // Each branch works on its own copy, so the sibling iterations still see the
                // caller's line.
                List<Integer> temp_card_line = new ArrayList<Integer>(previous_card_line);
                temp_card_line.set(i,1);
                if( i == 13 ) { temp_card_line.set(0,1); }
                if( cards_to_add > 1 ) {
                    this.solveHand(tableSituationSolver, temp_card_line, cards_to_add-1, i);
                } else {
                    tableSituationSolver.tryNewLine(temp_card_line);
                }
            }
        }
    }

    public String resultString() {
        // The final flop joined by spaces, largest first after sortFinalTable.
        return new StringBuilder(this.final_table_1.toString()).append(" ").append(this.final_table_2.toString()).append(" ").append(this.final_table_3.toString()).toString();
    }

    public String handResultString() {
        return this.handResultString( false );
    }

    public String handResultString(Boolean invert ) {
        // invert puts the second final hand card first.
        if( invert ) {
            return new StringBuilder(this.final_hand_2.toString()).append(" ").append(this.final_hand_1.toString()).toString();
        } else {
            return new StringBuilder(this.final_hand_1.toString()).append(" ").append(this.final_hand_2.toString()).toString();
        }
    }

    public String getFlopFileString( Boolean mixedPlaces ) {
        // Each final flop card is written as rank then suit, with no separators between cards.
        return new StringBuilder(this.final_table_1.value).append(this.final_table_1.type).append(this.final_table_2.value).append(this.final_table_2.type).append(this.final_table_3.value).append(this.final_table_3.type).toString();
    }

    public void setTurn( String value ) {
        // The turn must be set before change_table_values for a final turn to be produced.
        this.org_table_4 = new Card(value);
    }

    public void setRiver( String value ) {
        // The river, like the turn, must be set before change_table_values.
        this.org_table_5 = new Card(value);
    }

    public String turnResultString() {
        // Gives an empty string while no final turn exists, either because no turn was set or
        // because change_table_values has not yet filled it.
        if( this.final_table_4 != null) {
            return this.final_table_4.toString();
        } else {
            return "";
        }
    }

    public String riverResultString() {
        // Gives an empty string while no final river exists, as for the turn.
        if( this.final_table_5 != null) {
            return this.final_table_5.toString();
        } else {
            return "";
        }
    }

    public Card getOriginalTableCard( Integer index) {
        // Indices are 1-based, 1 to 3 for the flop and 4 and 5 for turn and river; any other index
        // gives null.
        switch(index) {
            case 1:
            return this.org_table_1;
            case 2:
            return this.org_table_2;
            case 3:
            return this.org_table_3;
            case 4:
            return this.org_table_4;
            case 5:
            return this.org_table_5;
        }
        return null;
    }

    public Card getSolvedTableCard( Integer index) {
        // Same index rule as getOriginalTableCard, for the renamed cards; slots that
        // change_table_values has not filled give null.
        switch(index) {
            case 1:
            return this.final_table_1;
            case 2:
            return this.final_table_2;
            case 3:
            return this.final_table_3;
            case 4:
            return this.final_table_4;
            case 5:
            return this.final_table_5;
        }
        return null;
    }

    public Card getOriginalHandCard( Integer index) {
        // Index 1 is the larger original hand card and 2 the smaller; any other index gives null.
        switch(index) {
            case 1:
            return this.org_hand_1;
            case 2:
            return this.org_hand_2;
        }
        return null;
    }

    public Card getSolvedHandCard( Integer index) {
        // Index 1 and 2 read the final hand cards, null until change_table_values sets them.
        switch(index) {
            case 1:
            return this.final_hand_1;
            case 2:
            return this.final_hand_2;
        }
        return null;
    }

}
