/*
 * Plays pre-flop hands through the bot server's text protocol, where every command and answer
 * splits its fields on "###". Each test opens its own connection and starts with INIT_PRE_FLOP,
 * which sets the situation, hero cards and stack. After that, GET_ALL_ACTIONS lists the actions of
 * the strategy file reached by the opponents' actions, or GET_ACTION draws one of them. In the
 * list, each action is "code##type##amount##null##percent##SELECTED or NOT_SELECTED##EV", and the
 * file the list came from follows at the end.
 */
package jdp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Pre-flop commands through the bot server, on preflop_data/100/jesolver/BUvsSBvsBB.
 */
class PreFlopTest {
	/**
	 * Path prefix that answers print before the strategy file's name, so the assertions below can
	 * add "r.txt" or a subfolder file to it.
	 */
	private static final String FILE = "current file preflop_data_DEFAULT/100/jesolver/BUvsSBvsBB/";

	@Test
	void handIsPlayedThroughTheFiles() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			// Right after INIT the answer names only the folder, because no strategy file has been
			// read yet.
			assertEquals("OK###PRE-FLOP: situation BUvsSBvsBB   current file preflop_data_DEFAULT/",
					bot.send("INIT_PRE_FLOP###BUvsSBvsBB###Ah###Kd###100"));
			String actions = bot.send("GET_ALL_ACTIONS###SB_W###BB_W###LOAD:YES");
			// The three actions of r.txt split 10 + 20 + 70 = 100 percent between fold, call and
			// the raise r25.
			assertTrue(actions.startsWith("ACTIONS:r:f##FOLD##0##null##10.0##"), actions);
			assertTrue(actions.contains("###r:c##CALL##0##null##20.0##"), actions);
			assertTrue(actions.contains("###r:r25##RAISE##25##null##70.0##"), actions);
			assertTrue(actions.endsWith("#####PRE-FLOP: situation BUvsSBvsBB   " + FILE + "r.txt"), actions);
			// Counts the markers by splitting, so exactly one action must be selected;
			// "##NOT_SELECTED" never matches because "NOT_" stands between "##" and "SELECTED".
			assertEquals(1, actions.split("##SELECTED").length - 1, actions);

			// The selection moves the path on to r:r25, which the next GET_ALL_ACTIONS continues
			// from.
			assertEquals("OK###", bot.send("SET_SELECTION###r:r25"));
			// SB folds and BB re-raises to 8 big blinds, which the r80 action (6 to 12) stands for.
			actions = bot.send("GET_ALL_ACTIONS###SB_F###BB_R_8###LOAD:YES");
			// Once SB folds, the answer reads from the BUvsBB subfolder, with the path r, r25, r80
			// joined by underscores in the file name.
			assertTrue(actions.startsWith("ACTIONS:r:r25:r80:f##FOLD##0##null##30.0##"), actions);
			assertTrue(actions.endsWith(FILE + "BUvsBB/r_r25_r80.txt"), actions);
		}
	}

	@Test
	void getActionDrawsByProbability() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_PRE_FLOP###BUvsSBvsBB###Ad###Ac###100");
			// Aces play the raise at 100 percent, so the draw is fixed and the answer gives R with
			// amount 2.5 every run.
			assertEquals("R###2.5###PRE-FLOP: situation BUvsSBvsBB   " + FILE + "r.txt  100.0%", bot.send("GET_ACTION###SB_W###BB_W"));
		}
	}

	@Test
	void teamPlayRaisesWhenTheHeroBeatsTheFriendsAce() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_PRE_FLOP###BUvsSBvsBB###Kh###Kd###100###DEFAULT###FRIENDS_BB");
			String actions = bot.send("GET_ALL_ACTIONS###SB_W###BB_W###FRIENDLY_CARDS:BB_Ac-7c###LOAD:YES");
			// With FRIENDS_BB and the friend's Ac 7c, the raise is selected even though the file
			// plays it only 3 percent of the time.
			assertTrue(actions.contains("r:r25##RAISE##25##null##3.0##SELECTED"), actions);
			assertTrue(actions.contains("TEAMPLAY DETECTED>>>"), actions);
		}
	}

	@Test
	void teamPlayAddsTheAllInTheFileLacks() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			// preflop_data/40/jesolver/BUvsCOvsBB/r_r50.txt has no raise (rule 1 adds the all in) and EV c 0.29.
			bot.send("INIT_PRE_FLOP###BUvsCOvsBB###Ah###Ad###40###DEFAULT###FRIENDS_BB");
			String actions = bot.send("GET_ALL_ACTIONS###CO_R_5###BB_W###FRIENDLY_CARDS:BB_Ac-7d###LOAD:YES");
			// The fold and call come from the file, and "r:0" is the raise added with amount
			// 99999, which is the one selected.
			assertTrue(actions.startsWith("ACTIONS:r:r50:f##FOLD##0##null##0.0##NOT_SELECTED##0.0###r:r50:c##CALL##0##null##100.0##NOT_SELECTED##0.29"
					+ "###r:0##RAISE##99999##null##0.0##SELECTED###"), actions);
			assertTrue(actions.contains("(RULE no.: 1)"), actions);
		}
	}

	@Test
	void missingHandsFoldIsChosen() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_PRE_FLOP###BUvsSBvsBB###9h###8h###100");
			// 98s has no line in r.txt, so the list holds only AUTO_FOLD at 100 percent, and that
			// code is still accepted by SET_SELECTION.
			assertEquals("ACTIONS:AUTO_FOLD##FOLD##0##null##100.0##SELECTED########PRE-FLOP: situation BUvsSBvsBB   " + FILE + "r.txt",
					bot.send("GET_ALL_ACTIONS###SB_W###BB_W###LOAD:YES"));
			assertEquals("OK###", bot.send("SET_SELECTION###AUTO_FOLD"));
		}
	}

	@Test
	void errorsAreAnswered() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_PRE_FLOP###BUvsSBvsBB###9h###8h###100");
			assertEquals("F###0.0###PRE-FLOP: situation BUvsSBvsBB   " + FILE + "r.txt  100.0%", bot.send("GET_ACTION###SB_W###BB_W"));

			// Every error case begins again with INIT, so state left by the case before it does
			// not reach the next one.
			bot.send("INIT_PRE_FLOP###BUvsSBvsBB###Ah###Kd###100");
			assertEquals("ERROR###Unknown action code: Z", bot.send("GET_ACTION###SB_Z###BB_W"));
			bot.send("INIT_PRE_FLOP###BUvsSBvsBB###Ah###Kd###100");
			bot.send("GET_ALL_ACTIONS###SB_W###BB_W###LOAD:YES");
			// r:r99 is not among the listed actions, so the selection is refused.
			assertEquals("ERROR###ERROR", bot.send("SET_SELECTION###r:r99"));
			bot.send("INIT_PRE_FLOP###BUvsSBvsBB###Ah###Kd###100");
			bot.send("GET_ALL_ACTIONS###SB_W###BB_W###LOAD:YES");
			// The selection itself is accepted, and the error only comes when the next GET_ACTION
			// reaches the BUvsBB/r_c.txt file, which does not exist.
			assertEquals("OK###", bot.send("SET_SELECTION###r:c"));
			assertEquals("ERROR###PRE-FLOP: File does not exist: preflop_data/100/jesolver/BUvsSBvsBB/BUvsBB/r_c.txt",
					bot.send("GET_ACTION###SB_F###BB_R_8"));
			// A command the server does not know gets a bare "ERROR" with no "###" part.
			assertEquals("ERROR", bot.send("HELLO"));
		}
	}
}
