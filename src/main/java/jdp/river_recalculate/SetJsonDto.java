/*
 * Builds the body of the solver's /set_json request: the board string, one PlayersInfo entry per
 * added player and a player count. The constructor fixes Version at 105.
 */
package jdp.river_recalculate;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import jdp.general_elements.Player;

public class SetJsonDto {

    String Board;

    List<PlayersInfoObject> PlayersInfo;

    int Version;

    int numPlayers;

    public SetJsonDto() {
        PlayersInfo = new ArrayList<>();
        Version = 105;
    }

    public void setBoard(String board) {
        Board = board;
    }

    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
    }

    /**
     * Every player gets the same fixed settings: bet 2, stack 100, a river bet list of [1] and a
     * raise list of [100]. Only the position name, the range and the OOP flag vary.
     */
    public void addPlayerInfo(Player player, String range, boolean oop) {
        BetSizing betSizing = new BetSizing();
        betSizing.River.addBets(1);
        betSizing.River.addRaises(100);

        PlayersInfoObject playersInfoObject = new PlayersInfoObject();
        playersInfoObject.setBet(2);
        playersInfoObject.setBetSizingObject(betSizing);
        playersInfoObject.setName(player.getPlayer_position());
        playersInfoObject.setRanges_base64(range);
        playersInfoObject.setStack(100);
        playersInfoObject.setOOP(oop);
        PlayersInfo.add(playersInfoObject);
    }

    @JsonProperty("Board")
    public String getBoard() {
        return Board;
    }

    @JsonProperty("PlayersInfo")
    public List<PlayersInfoObject> getPlayersInfo() {
        return PlayersInfo;
    }

    public void setPlayersInfo(List<PlayersInfoObject> playersInfo) {
        PlayersInfo = playersInfo;
    }

    @JsonProperty("Version")
    public int getVersion() {
        return Version;
    }

    public void setVersion(int version) {
        Version = version;
    }

    public int getNumPlayers() {
        return numPlayers;
    }
}
