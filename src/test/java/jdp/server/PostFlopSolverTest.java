package jdp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Post-flop commands through the bot server with post_flop_solver=PIO and the solver stand-in, on
 * the trees under stubs/strategy_data.
 */
class PostFlopSolverTest {
	/**
	 * The info the server appends. The hand Qh Td on Th Tc Ac is played as Qd Tc on Ah Th Td, and
	 * the node path and percent follow.
	 */
	private static final String HU_INFO = "strategy_data/BBvsBU/AhThTd.cfr  SITUATION: BBvsBU  HAND:Qd Tc CURRENT_NODE: ";

	/**
	 * The list's probabilities and EVs in order, and exactly one action SELECTED by the weighted
	 * draw. A drawn CALL of two actions is answered as the all-in r:0:r99999, so only the other
	 * fields are asserted.
	 */
	private static void assertListed(String actions, String... probabilityAndEv) {
		// The part before "#####" is the action list. With the markers removed, each entry ends in
		// probability##EV.
		String[] listed = actions.split("#####")[0].replaceAll("##(NOT_)?SELECTED", "").split("###");
		assertEquals(probabilityAndEv.length, listed.length, actions);
		for (int i = 0; i < listed.length; i++) {
			assertTrue(listed[i].endsWith("##" + probabilityAndEv[i]), actions);
		}
		// "##NOT_SELECTED" does not contain "##SELECTED", so the count less one is the number of
		// selected actions.
		assertEquals(1, actions.split("##SELECTED").length - 1, actions);
	}

	@Test
	void headsUpHandIsPlayedToTheRiver() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			assertEquals("OK###" + HU_INFO + "r:0  null%", bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Th###Tc###Ac"));
			String actions = bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES");
			assertListed(actions, "20.0##30.5", "80.0##42.25");
			assertTrue(actions.contains("###r:0:b30##BET##30##IP_DEC##80.0##"), actions);
			assertTrue(actions.endsWith("########" + HU_INFO + "r:0  null%"), actions);
			assertEquals("OK###", bot.send("SET_SELECTION###r:0:b30"));
			// The turn Qc is solved as Qh under the flop's suit mapping.
			assertEquals("OK###SOLVED TURN: Qh", bot.send("SET_TURN###BBvsBU###Qc"));
			// On the turn the bet of 110 counts 80 for this street, and the EVs add the 30 carried in.
			actions = bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES");
			assertListed(actions, "30.0##50.0", "70.0##54.5");
			// The bet of 110 counts 80 for this street: 110 less the 30 already bet on the flop.
			assertTrue(actions.contains("###r:0:b30:c:Qh:b110##BET##80##IP_DEC##70.0##"), actions);
			assertEquals("OK###", bot.send("SET_SELECTION###r:0:b30:c:Qh:b110"));
			assertEquals("OK###SOLVED RIVER: 5c", bot.send("SET_RIVER###BBvsBU###5d"));
			assertEquals("B###79.0###" + HU_INFO + "r:0:b30:c:Qh:b110:c:5c:b900  100.0%", bot.send("GET_ACTION###BU_W"));
			// BU_B_3 and BU_C are two enemy actions, more than a heads-up tree allows.
			assertEquals("X###4###ERROR - Too many enemy actions for 1vs1 post-flop strategy", bot.send("GET_ACTION###BU_B_3###BU_C"));
		}
	}

	@Test
	void enemyBetIsMatchedToTheTree() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Th###Tc###Ac");
			// LOAD:NO lists without a draw, so no drawn check turns into the all-in r:0:r99999.
			bot.send("GET_ALL_ACTIONS###BU_W###LOAD:NO");
			assertEquals("OK###", bot.send("SET_SELECTION###r:0:c"));
			// Tree amounts count ten per big blind, so BU's bet of 3 big blinds is the child b30.
			assertEquals("C###0.0###" + HU_INFO + "r:0:c:b30:c  100.0%", bot.send("GET_ACTION###BU_B_3"));
		}
	}

	@Test
	void enemyRaiseIsMatchedToTheTree() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Th###Tc###Ac");
			bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES");
			bot.send("SET_SELECTION###r:0:b30");
			// The solver writes the raise to 9 big blinds as the bet child r:0:b30:b90.
			assertEquals("C###0.0###" + HU_INFO + "r:0:b30:b90:c  100.0%", bot.send("GET_ACTION###BU_R_9"));
		}
	}

	@Test
	void threeWayHandUsesTheMultiWayTree() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			assertEquals("OK###No file loaded yet. TABLE: Ah Th Td  SITUATION: SBvsBBvsBU  HAND:Qd Tc CURRENT_NODE: r:0  null%",
					bot.send("INIT_POST_FLOP###SBvsBBvsBU###Qh###Td###Th###Tc###Ac"));
			// Three-way trees are read from the DEFAULT folder and load only at the first
			// GET_ACTION.
			assertEquals("B###3.0###strategy_data/SBvsBBvsBU/DEFAULT/AhThTd.cfr  SITUATION: SBvsBBvsBU  HAND:Qd Tc CURRENT_NODE: r:0:b30  100.0%",
					bot.send("GET_ACTION###BB_W###BU_W"));
		}
	}

	@Test
	void treeFollowsThePreFlopHand() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_PRE_FLOP###BUvsSBvsBB###Qh###Td###100");
			bot.send("GET_ALL_ACTIONS###SB_W###BB_W###LOAD:YES");
			bot.send("SET_SELECTION###r:r25");
			// The pre-flop node r:r25 selected on this connection picks the folder r_r25_c.
			assertEquals("OK###strategy_data/BUvsSBvsBB/r_r25_c/BUvsBB/AhThTd.cfr  SITUATION: BUvsBB  HAND:Qd Tc CURRENT_NODE: r:0  null%",
					bot.send("INIT_POST_FLOP###BUvsBB###Qh###Td###Th###Tc###Ac"));
			// The next post-flop hand on the connection has no pre-flop node in its path.
			assertEquals("OK###" + HU_INFO + "r:0  null%", bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Th###Tc###Ac"));
		}
	}

	@Test
	void mapV1IsTheFallbackAndErrorsAreAnswered() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			// No Ah Kd 3c file on the full data path: map V1 solves it as Ah Kd 2c on the other path.
			assertEquals("OK###strategy_data/BBvsBU/AhKd2c.cfr  SITUATION: BBvsBU  HAND:Qh Td CURRENT_NODE: r:0  null%",
					bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Ah###Kd###3c"));
			// The situation given on the turn or river must equal the one given on the flop.
			assertEquals("ERROR###In post-flop 1vs1 initial table situation BBvsBU does not match situation after turn/river BBvsCO",
					bot.send("SET_TURN###BBvsCO###Qc"));
		}
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Ah###Kd###3c");
			// The Ah Kd 2c tree holds the flop only.
			assertEquals("ERROR###ERROR: node r:0:c:Qc not found for node_id = r:0:c:Qc in file: stubs/strategy_data/jesolver/BBvsBU/AhKd2c.cfr",
					bot.send("SET_TURN###BBvsBU###Qc"));
		}
		try (BotServerClient bot = new BotServerClient()) {
			assertEquals("ERROR###ERROR: file stubs/strategy_data/jesolver/BBvsBU/9h8d2c.cfr not found",
					bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###9h###8d###2c"));
		}
		try (BotServerClient bot = new BotServerClient()) {
			// Main.prop is shared by every connection and test. Restore the command in finally so
			// later tests can still start the solver.
			String solver = Main.prop.getProperty("command_jesolver");
			Main.prop.setProperty("command_jesolver", "missing-solver");
			try {
				String answer = bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Th###Tc###Ac");
				assertTrue(answer.startsWith("ERROR###Cannot run program \"missing-solver\""), answer);
			} finally {
				Main.prop.setProperty("command_jesolver", solver);
			}
		}
	}
}
