/*
 * Represents one player's entry in the PlayersInfo list of the set_json request: position name,
 * range string, bet, stack, OOP flag and bet-size settings. SetJsonDto.addPlayerInfo fills it
 * through the package-private setters, and Jackson reads it through the public getters.
 */
package jdp.river_recalculate;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PlayersInfoObject {

    int Bet;

    BetSizing BetSizingObject;

    String Name;

    String ranges_base64;

    int Stack;

    boolean isFold = false;

    boolean isOOP = false;

    void setBet(int bet) {
        Bet = bet;
    }

    void setBetSizingObject(BetSizing betSizing) {
        BetSizingObject = betSizing;
    }

    void setName(String name) {
        Name = name;
    }

    void setRanges_base64(String ranges_base64) {
        this.ranges_base64 = ranges_base64;
    }

    void setStack(int stack) {
        Stack = stack;
    }

    void setOOP(boolean oop) {
        isOOP = oop;
    }

    @JsonProperty("Bet")
    public int getBet() {
        return Bet;
    }

    @JsonProperty("BetSizingObject")
    public BetSizing getBetSizingObject() {
        return BetSizingObject;
    }

    @JsonProperty("Name")
    public String getName() {
        return Name;
    }

    @JsonProperty("ranges_base64")
    public String getRanges_base64() {
        return ranges_base64;
    }

    @JsonProperty("Stack")
    public int getStack() {
        return Stack;
    }

    public boolean isFold() {
        return isFold;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public boolean isOOP() {
        return isOOP;
    }
}
