/*
 * Gathers hero cards, other players' known cards keyed by position, board cards and an iteration
 * count into one object. The PlayerHolder constructor fills these from the table, and the
 * no-argument constructor with setters builds it field by field.
 */
package jdp.hand_rank;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdp.general_elements.Player;
import jdp.general_elements.PlayerHolder;

public class HandRankPayload {
  private List<String> heroCards;
  /**
   * Starts as an empty map so the constructor can add entries to it directly.
   */
  private Map<String, List<String>> villainCards = new HashMap<>();
  private List<String> flop;
  private String turn;
  private String river;
  private int iterations;

  public HandRankPayload() {
    // no args constructor
  }

  public HandRankPayload(PlayerHolder playerHolder) {
    this.heroCards = playerHolder.getHeroPlayer().getCards();
    this.flop = playerHolder.getFlopCards();
    this.turn = playerHolder.getTurnCard();
    this.river = playerHolder.getRiverCard();

    for (Player player : playerHolder.getActiveOrderedPlayers()) {
      // Only friendly, non-hero players with cards are added, keyed by getPlayer_position, and a
      // repeated position overwrites the earlier entry.
      if (player.isFriendly() && !player.isHero() && !player.getCards().isEmpty()) {
        villainCards.put(player.getPlayer_position(), player.getCards());
      }
    }

    // Splits a budget of 20,000 across the hero and each stored hand: three entries give 20_000 /
    // 4 = 5000, and integer division drops any remainder.
    this.iterations = 20_000 / (villainCards.size() + 1);
  }

  public List<String> getHeroCards() {
    return heroCards;
  }

  public void setHeroCards(List<String> heroCards) {
    this.heroCards = heroCards;
  }

  public Map<String, List<String>> getVillainCards() {
    return villainCards;
  }

  public void setVillainCards(Map<String, List<String>> villainCards) {
    this.villainCards = villainCards;
  }

  public List<String> getFlop() {
    return flop;
  }

  public void setFlop(List<String> flop) {
    this.flop = flop;
  }

  public String getTurn() {
    return turn;
  }

  public void setTurn(String turn) {
    this.turn = turn;
  }

  public String getRiver() {
    return river;
  }

  public void setRiver(String river) {
    this.river = river;
  }

  public int getIterations() {
    return iterations;
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }
}
