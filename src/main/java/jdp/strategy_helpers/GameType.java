/*
 * Enumerates a default game kind and player counts two through eight.
 */
package jdp.strategy_helpers;

public enum GameType {
    DEFAULT,
    PLAYERS_2,
    PLAYERS_3,
    PLAYERS_4,
    PLAYERS_5,
    PLAYERS_6,
    PLAYERS_7,
    PLAYERS_8,
}
