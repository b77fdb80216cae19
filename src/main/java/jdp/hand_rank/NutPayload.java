/*
 * Plain mutable carrier for one request: the flop cards, the turn and river cards, the dead cards,
 * the range and the hand strengths. Each value is set and read through its own getter and setter.
 * All fields except handStrengths stay null until their setter is called.
 */
package jdp.hand_rank;

import java.util.ArrayList;
import java.util.List;

public class NutPayload {
    private List<String> flopCards;
    private String turnCard;
    private String riverCard;
    private List<String> deadCards;
    private List<String> range;
    /**
     * Starts as an empty list so callers can add to it without first calling the setter.
     */
    private List<String> handStrengths = new ArrayList<>();

    public List<String> getFlopCards() {
        return flopCards;
    }

    public void setFlopCards(List<String> flopCards) {
        this.flopCards = flopCards;
    }

    public String getTurnCard() {
        return turnCard;
    }

    public void setTurnCard(String turnCard) {
        this.turnCard = turnCard;
    }

    public String getRiverCard() {
        return riverCard;
    }

    public void setRiverCard(String riverCard) {
        this.riverCard = riverCard;
    }

    public List<String> getDeadCards() {
        return deadCards;
    }

    public void setDeadCards(List<String> deadCards) {
        this.deadCards = deadCards;
    }

    public List<String> getRange() {
        return range;
    }

    public void setRange(List<String> range) {
        this.range = range;
    }

    public List<String> getHandStrengths() {
        return handStrengths;
    }

    public void setHandStrengths(List<String> handStrengths) {
        this.handStrengths = handStrengths;
    }
}
