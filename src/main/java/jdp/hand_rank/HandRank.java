package jdp.hand_rank;

/**
 * Poker hand ranks, ordered from weakest to strongest.
 */
public enum HandRank {
  /**
   * Declaration order is the strength order, so the ordinal rises with hand strength.
   */
  HIGH_CARD,
  PAIR,
  TWO_PAIR,
  THREE_OF_A_KIND,
  STRAIGHT,
  FLUSH,
  FULL_HOUSE,
  FOUR_OF_A_KIND,
  STRAIGHT_FLUSH
}
