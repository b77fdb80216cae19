/*
 * Holds the bet-size settings that Jackson writes out as one player's BetSizingObject when a river
 * tree is sent to the solver. Every field starts with a default, and SetJsonDto changes only the
 * river bet and raise lists, so the other values are sent as set here. The getters carry
 * @JsonProperty so each JSON key keeps the capitalised field spelling instead of the lower-cased
 * bean name Jackson would otherwise derive.
 */
package jdp.river_recalculate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

public class BetSizing {

    /**
     * Starts as an empty Round, so the bet and raise lists exist before anything is added, unless
     * setRiver is later given null.
     */
    Round River = new Round();

    /**
     * Sent under the "Around" key, separately from the IsAround flag below.
     * SetJsonDto.addPlayerInfo leaves this and every other default from here down untouched.
     */
    double Around = 0.01;
    boolean DeleteDonkBet = false;
    boolean FisrsAllIn = false;
    boolean IsAround = false;
    boolean LastAllIn = false;
    int NumberOfBets = 4;
    boolean OnlyPreflopFoldAllAfterCallAnd2Raise = false;
    int PreflopWay = 0;
    int ThresholdAllIn = 100;
    boolean WithoutPreflopCall = false;
    boolean WithoutPreflopColdCall = false;
    boolean WithoutPreflopLimp = false;
    boolean WithoutPreflopRaiseAfterCall = false;

    @JsonProperty("PreflopWay")
    public int getPreflopWay() {
        return PreflopWay;
    }

    public void setPreflopWay(int preflopWay) {
        PreflopWay = preflopWay;
    }

    @JsonProperty("River")
    public Round getRiver() {
        return River;
    }

    public void setRiver(Round river) {
        River = river;
    }

    @JsonProperty("Around")
    public double getAround() {
        return Around;
    }

    @JsonSetter("Around")
    public void setAround(double around) {
        Around = around;
    }

    @JsonProperty("DeleteDonkBet")
    public boolean isDeleteDonkBet() {
        return DeleteDonkBet;
    }

    public void setDeleteDonkBet(boolean deleteDonkBet) {
        DeleteDonkBet = deleteDonkBet;
    }

    @JsonProperty("FisrsAllIn")
    public boolean isFisrsAllIn() {
        return FisrsAllIn;
    }

    public void setFisrsAllIn(boolean fisrsAllIn) {
        FisrsAllIn = fisrsAllIn;
    }

    /**
     * Reads the IsAround flag, not the Around number. The annotation keeps its key as "IsAround"
     * rather than the "around" that the getter name alone would give.
     */
    @JsonProperty("IsAround")
    public boolean isAround() {
        return IsAround;
    }

    @JsonSetter("IsAround")
    public void setAround(boolean around) {
        IsAround = around;
    }

    @JsonProperty("LastAllIn")
    public boolean isLastAllIn() {
        return LastAllIn;
    }

    public void setLastAllIn(boolean lastAllIn) {
        LastAllIn = lastAllIn;
    }

    @JsonProperty("NumberOfBets")
    public int getNumberOfBets() {
        return NumberOfBets;
    }

    public void setNumberOfBets(int numberOfBets) {
        NumberOfBets = numberOfBets;
    }

    @JsonProperty("OnlyPreflopFoldAllAfterCallAnd2Raise")
    public boolean isOnlyPreflopFoldAllAfterCallAnd2Raise() {
        return OnlyPreflopFoldAllAfterCallAnd2Raise;
    }

    public void setOnlyPreflopFoldAllAfterCallAnd2Raise(boolean onlyPreflopFoldAllAfterCallAnd2Raise) {
        OnlyPreflopFoldAllAfterCallAnd2Raise = onlyPreflopFoldAllAfterCallAnd2Raise;
    }

    @JsonProperty("ThresholdAllIn")
    public int getThresholdAllIn() {
        return ThresholdAllIn;
    }

    public void setThresholdAllIn(int thresholdAllIn) {
        ThresholdAllIn = thresholdAllIn;
    }

    @JsonProperty("WithoutPreflopCall")
    public boolean isWithoutPreflopCall() {
        return WithoutPreflopCall;
    }

    public void setWithoutPreflopCall(boolean withoutPreflopCall) {
        WithoutPreflopCall = withoutPreflopCall;
    }

    @JsonProperty("WithoutPreflopColdCall")
    public boolean isWithoutPreflopColdCall() {
        return WithoutPreflopColdCall;
    }

    public void setWithoutPreflopColdCall(boolean withoutPreflopColdCall) {
        WithoutPreflopColdCall = withoutPreflopColdCall;
    }

    @JsonProperty("WithoutPreflopLimp")
    public boolean isWithoutPreflopLimp() {
        return WithoutPreflopLimp;
    }

    public void setWithoutPreflopLimp(boolean withoutPreflopLimp) {
        WithoutPreflopLimp = withoutPreflopLimp;
    }

    @JsonProperty("WithoutPreflopRaiseAfterCall")
    public boolean isWithoutPreflopRaiseAfterCall() {
        return WithoutPreflopRaiseAfterCall;
    }

    public void setWithoutPreflopRaiseAfterCall(boolean withoutPreflopRaiseAfterCall) {
        WithoutPreflopRaiseAfterCall = withoutPreflopRaiseAfterCall;
    }
}
