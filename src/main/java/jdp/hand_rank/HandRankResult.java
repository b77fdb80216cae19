/*
 * Holds the win percentages of the hero and the other hands, the tie share and elapsed time, with
 * two checks that compare the hero against the rest.
 */
package jdp.hand_rank;

import java.util.Map;

public class HandRankResult {
  double heroWinPercentage;
  Map<String, Double> handWinPercentage;
  double tie;
  double secondsElapsed;

  /**
   * True only when the hero is above zero and strictly above every other hand, so an equal value
   * such as 40 against 40 gives false.
   */
  public boolean isHeroRankHighest() {
    if (heroWinPercentage == 0) {
      return false;
    }

    return handWinPercentage.values().stream()
        .noneMatch(percentage -> percentage >= heroWinPercentage);
  }

  /**
   * True when the hero and at least one other hand both reach 25 percent, for example 30 and 26.
   */
  public boolean isMoreStrongHands() {
    return heroWinPercentage >= 25.0
        && !handWinPercentage.isEmpty()
        && handWinPercentage.values().stream().anyMatch(percentage -> percentage >= 25.0);
  }

  public double getTie() {
    return tie;
  }

  public void setTie(double tie) {
    this.tie = tie;
  }

  public Map<String, Double> getHandWinPercentage() {
    return handWinPercentage;
  }

  public void setHandWinPercentage(Map<String, Double> handWinPercentage) {
    this.handWinPercentage = handWinPercentage;
  }

  public double getHeroWinPercentage() {
    return heroWinPercentage;
  }

  public void setHeroWinPercentage(double heroWinPercentage) {
    this.heroWinPercentage = heroWinPercentage;
  }

  public double getSecondsElapsed() {
    return secondsElapsed;
  }

  public void setSecondsElapsed(double secondsElapsed) {
    this.secondsElapsed = secondsElapsed;
  }
}
