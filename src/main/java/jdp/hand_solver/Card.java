/*
 * Models a playing card as a one-character rank and a one-character suit, parsed from or printed
 * as a two-character string such as "Ah". Cards compare by rank first, from A down to 2, and on
 * equal rank by suit in the order h, d, s, then anything else. Static helpers convert ranks to the
 * integers 2–14 and back so other code can place cards on numeric lines. The change-map methods
 * return a card with a remapped suit or rank and leave the receiver unchanged.
 */
package jdp.hand_solver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class Card {

    /**
     * Rank character "2"–"9", "T", "J", "Q", "K" or "A"; any other string maps to 0 in
     * getIntValue.
     */
    String value;
    String type;

    public Card (String value, String type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Accepts exactly two characters after trimming, e.g. " Ah " gives value "A" and type "h"; any
     * other length only logs an error and leaves both fields null.
     */
    public Card (String value_type) {
        // Remove surrounding whitespace
        String temp = value_type.trim();
        if (temp.length() == 2) {
            this.value = temp.substring(0, 1);
            this.type = temp.substring(1, 2);
        } else {
            Logger.log(LogLevel.ERROR,"CARD","ERROR while converting to card: " + value_type);
        }
    }

    /**
     * Returns a new card only when the suit is mapped, otherwise this same instance; a null map
     * throws NullPointerException here, while applyValueChangeMap treats null as no change.
     */
    public Card applyTypeChangeMap(Map<String, String> change_map){
        if (change_map.containsKey(this.type)) {
            return new Card(this.value, change_map.get(this.type));
        } else {
            return this;
        }
    }

    public Card applyValueChangeMap(Map<String, String> change_map) {
        if (change_map != null && change_map.containsKey(this.value)) {
            return new Card(change_map.get(this.value), this.type);
        } else {
            return this;
        }
    }

    public Card copyCard() {
        return new Card(this.value, this.type);
    }

    @Override
    public String toString (){
        return value + type;
    }

    // Card type is bigger than the type of the provided card
    private boolean biggerWithSameValue(Card other_card, boolean warn) {
        // Equal rank and equal suit means the same card, so neither is bigger: false is returned
        // and a warning is optionally logged.
        if (this.type.equals(other_card.type)) {
            if (warn) {
                Logger.log(LogLevel.WARN,"CARD", "Two identical cards provided to evaluate which one is bigger");
            }
            return false;
        } else {
            // Suit order h > d > s > other: "d" against "s" gives true, "d" against "h" false, and
            // an unlisted suit such as "c" never wins.
            return switch (this.type) {
                case "h" -> true;
                case "d" -> this.validateArray(other_card.type, List.of("h"));
                case "s" -> this.validateArray(other_card.type, Arrays.asList("h","d"));
                default -> false;
            };
        }
    }

    /**
     * True when value is absent from the list; callers pass every rank or suit ranked above their
     * own.
     */
    private boolean validateArray (String value, List<String> higher_cards) {
        return ! higher_cards.contains(value);
    }

    public boolean isEqual (Card card) {
        if (card == null) {
            return false;
        } else {
            return this.value.equals(card.value) && this.type.equals(card.type);
        }
    }

    public boolean isBetween (String value1, String value2) {
        Integer temp1 = getIntValue(value1);
        Integer temp2 = getIntValue(value2);

        // Bounds may come in either order and are inclusive: isBetween("T","5") on a 7 gives low 5
        // and high 10, so true. An unknown bound maps to 0.
        Integer temp_high = (temp1 > temp2) ? temp1 : temp2;
        Integer temp_low = (temp1 > temp2) ? temp2 : temp1;

        if (temp_low <= this.getIntValue() && this.getIntValue() <= temp_high) {
            return true;
        } else {
            return false;
        }
    }

    public boolean biggerThan(Card other_card, boolean warn) {
        if (value.equals(other_card.value)) {
          // Same value: decide by card type
          return biggerWithSameValue(other_card, warn);
        }
        // Ranks differ here, and each branch lists the ranks above this one, so "Q" against "9" is
        // true and against "K" false. A "2" or an unknown rank never wins.
        if (value.equals("A")) {
            return true;
        } else if (value.equals("K")) {
            return this.validateArray(other_card.value, List.of("A"));
        } else if (value.equals("Q")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K"));
        } else if (value.equals("J")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K","Q"));
        } else if (value.equals("T")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K","Q","J"));
        } else if (value.equals("9")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K","Q","J","T"));
        } else if (value.equals("8")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K","Q","J","T","9"));
        } else if (value.equals("7")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K","Q","J","T","9","8"));
        } else if (value.equals("6")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K","Q","J","T","9","8","7"));
        } else if (value.equals("5")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K","Q","J","T","9","8","7","6"));
        } else if (value.equals("4")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K","Q","J","T","9","8","7","6","5"));
        } else if (value.equals("3")) {
            return this.validateArray(other_card.value, Arrays.asList("A","K","Q","J","T","9","8","7","6","5","4"));
        } else if (value.equals("2")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns card2 whenever card1 is not strictly bigger, including when both are the same card,
     * which also logs the warning.
     */
    public static Card returnBigger(Card card1, Card card2) {
        if (card1.biggerThan(card2, true)) {
            return card1;
        } else {
            return card2;
        }
    }

    public static Integer getIntValue(String cardValue) {
        return switch (cardValue) {
            case "A" -> 14;
            case "K" -> 13;
            case "Q" -> 12;
            case "J" -> 11;
            case "T" -> 10;
            case "9" -> 9;
            case "8" -> 8;
            case "7" -> 7;
            case "6" -> 6;
            case "5" -> 5;
            case "4" -> 4;
            case "3" -> 3;
            case "2" -> 2;
            default -> 0;
        };
    }

    public Integer getIntValue() {
        return getIntValue(this.value);
    }

    public static String getValue(Integer cardIntValue) {
        // Both 1 and 14 map back to "A", so low-Ace and high-Ace positions round-trip; values
        // below 1 or above 14 log an error and yield "E".
        if (cardIntValue == 14 || cardIntValue == 1) {
            return "A";
        } else if (cardIntValue == 13) {
            return "K";
        } else if (cardIntValue == 12) {
            return "Q";
        } else if (cardIntValue == 11) {
            return "J";
        } else if (cardIntValue == 10) {
            return "T";
        } else if ((cardIntValue < 10) && (cardIntValue > 1)) {
            return cardIntValue.toString();
        } else {
            Logger.log(LogLevel.ERROR,"CARD_ERROR","Received unknown card integer value: " + cardIntValue);
            return "E";
        }
    }
}
