/*
 * Holds one street's bet-size and raise-size lists, serialised as "Bets" and "Raises". Both start
 * empty and are filled through addBets and addRaises or replaced whole by the setters.
 */
package jdp.river_recalculate;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Round {

    List<Integer> Bets;

    List<Integer> Raises;

    public Round() {
        Bets = new ArrayList<>();
        Raises = new ArrayList<>();
    }

    void addBets(Integer bet) {
        Bets.add(bet);
    }

    void addRaises(Integer raise) {
        Raises.add(raise);
    }

    @JsonProperty("Bets")
    public List<Integer> getBets() {
        return Bets;
    }

    public void setBets(List<Integer> bets) {
        Bets = bets;
    }

    @JsonProperty("Raises")
    public List<Integer> getRaises() {
        return Raises;
    }

    public void setRaises(List<Integer> raises) {
        Raises = raises;
    }
}
