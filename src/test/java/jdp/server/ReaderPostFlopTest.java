/*
 * Plays post-flop hands through the bot server while a separate process from
 * stubs/ReaderStandIn.java serves strategies over HTTP on port 7001. Its dumps give fixed
 * percentages, so the expected lists are exact. The reader has to be listening before the program
 * starts, so the program is started only after the reader has printed its first output, and the
 * reader is killed once all tests have run. INIT_POST_FLOP answers with the flop and hand mapped
 * to the solved cards, for example Th Tc Ac to Ah Th Td. SET_TURN and SET_RIVER map the new card
 * the same way, and each street's action codes start again from r:0.
 */
package jdp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Post-flop commands through the bot server with post_flop_solver=QSOLVER and the reader stand-in,
 * on the dumps under stubs/strategy_data. The build runs this class in target/reader, a copy of the
 * start files and data whose config.properties sets post_flop_solver=QSOLVER.
 */
class ReaderPostFlopTest {
	/**
	 * Shared by start and stop, since the process outlives every test.
	 */
	private static Process reader;

	@BeforeAll
	static void start() throws Exception {
		// Runs the single source file with the java launcher. Because stderr is merged into
		// stdout, an early failure also ends the wait below.
		reader = new ProcessBuilder("java", "stubs/ReaderStandIn.java", "7001").redirectErrorStream(true).start();
		// Blocks until the first byte arrives. ReaderStandIn prints its line only after its server
		// has started and answered its own GET.
		reader.getInputStream().read();
		BotServerClient.startProgram();
	}

	@AfterAll
	static void stop() {
		// Only the reader is stopped here.
		reader.destroy();
	}

	@Test
	void headsUpHandIsPlayedToTheRiver() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			assertEquals("OK###No file loaded yet. TABLE: Ah Th Td  SITUATION: BBvsBU  HAND:Qd Tc CURRENT_NODE: r:0  null%",
					bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Th###Tc###Ac"));
			// POT:5 gives the pot in big blinds. The reader's percentages 30 and 70 come back with
			// their EVs 10.0 and 12.0.
			assertTrue(bot.send("GET_ALL_ACTIONS###BU_W###POT:5###LOAD:YES").startsWith(
					"ACTIONS:r:0:k##CHECK##0##null##30.0##NOT_SELECTED##10.0###r:0:b30##BET##30##null##70.0##SELECTED##12.0###"));
			assertEquals("OK###", bot.send("SET_SELECTION###r:0:b30"));
			// The turn card Qc is answered as Qh, following the same suit mapping as the flop.
			assertEquals("OK###SOLVED TURN: Qh", bot.send("SET_TURN###BBvsBU###Qc"));
			assertTrue(bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES").startsWith(
					"ACTIONS:r:0:k##CHECK##0##null##40.0##NOT_SELECTED##8.0###r:0:b80##BET##80##null##60.0##SELECTED##9.0###"));
			assertEquals("OK###", bot.send("SET_SELECTION###r:0:b80"));
			assertEquals("OK###SOLVED RIVER: 5c", bot.send("SET_RIVER###BBvsBU###5d"));
			// On the river the bet r:0:b790 is the selected action.
			assertTrue(bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES").startsWith(
					"ACTIONS:r:0:k##CHECK##0##null##10.0##NOT_SELECTED##20.0###r:0:b790##BET##790##null##90.0##SELECTED##31.0###"));
		}
	}

	@Test
	void playerWithAStackInTheSituationStaysOnTheTurn() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			// stubs/strategy_data/full/BBvsBU_40: BU's call of the flop bet leads to BB_BET_30/BU_CALL/Qh.
			bot.send("INIT_POST_FLOP###BBvsBU_40###Qh###Td###Th###Tc###Ac");
			bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES");
			bot.send("SET_SELECTION###r:0:b30");
			// The "_40" suffix on the situation still leads to a solved turn, with the same list
			// as the plain BBvsBU hand.
			assertEquals("OK###SOLVED TURN: Qh", bot.send("SET_TURN###BBvsBU_40###Qc"));
			assertTrue(bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES").startsWith(
					"ACTIONS:r:0:k##CHECK##0##null##40.0##NOT_SELECTED##8.0###r:0:b80##BET##80##null##60.0##SELECTED##9.0###"));
		}
	}

	@Test
	void headsUpFoldAgainstASmallBetTurnsToCallOnAStrongHand() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Th###Tc###Ac");
			bot.send("GET_ALL_ACTIONS###BU_W###POT:5###LOAD:YES");
			bot.send("SET_SELECTION###r:0:k");
			// BU bets 1 big blind into 11: the solver's fold (80%) becomes a call, which the
			// server then plays all in.
			String actions = bot.send("GET_ALL_ACTIONS###BU_B_1###POT:12###LOAD:YES");
			// The 99999 amount is the all-in that the selected raise stands for.
			assertTrue(actions.startsWith("ACTIONS:r:0:f##FOLD##0##null##80.0##NOT_SELECTED##0.0###r:0:r99999##RAISE##99999##null##20.0##SELECTED"), actions);
			assertTrue(actions.endsWith("HU min bet strategy applied, FOLD>>CALL"), actions);
		}
	}

	@Test
	void fivePlayersAreReducedToFour() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			// Until the other players' actions are known, INIT answers only that it is waiting.
			assertEquals("OK###5WAY wait for player actions", bot.send("INIT_POST_FLOP###SBvsBBvsUTGvsCOvsBU###Qh###Td###Th###Tc###Ac"));
			// The first name in the situation is the hero, so here the hero is SB and the four
			// others give their actions.
			assertTrue(bot.send("GET_ALL_ACTIONS###BB_W###UTG_W###CO_W###BU_W###LOAD:YES").startsWith(
					"ACTIONS:r:0:k##CHECK##0##null##65.0##SELECTED##4.0###r:0:b30##BET##30##null##35.0##NOT_SELECTED##3.0###"));
		}
		// A new connection, so that this hand shares no state with the one before it.
		try (BotServerClient bot = new BotServerClient()) {
			// Hero BU: CO is dropped, and its check stays out of the path SB_CHECK/BB_CHECK/UTG_CHECK.
			bot.send("INIT_POST_FLOP###BUvsSBvsBBvsUTGvsCO###Qh###Td###Th###Tc###Ac");
			assertTrue(bot.send("GET_ALL_ACTIONS###SB_K###BB_K###UTG_K###CO_K###LOAD:YES").startsWith(
					"ACTIONS:r:0:k##CHECK##0##null##45.0##NOT_SELECTED##4.0###r:0:b30##BET##30##null##55.0##SELECTED##5.0###"));
		}
	}

	@Test
	void sixWayBombPotKeepsFourOpponentsAfterAFriendsBet() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			// MP, CO and BU are friends; BU bet the flop, so on the turn it and CO join SB and UTG.
			bot.send("INIT_POST_FLOP###BBvsSBvsUTGvsMPvsCOvsBU###Qh###Td###Th###Tc###Ac###BOMB_POT###FRIENDS_MP_CO_BU");
			// LOAD:NO keeps this step from asking the reader for a strategy; the flop step only
			// has to move the path on.
			bot.send("GET_ALL_ACTIONS###SB_K###UTG_K###MP_K###CO_K###BU_B_3###LOAD:NO");
			bot.send("SET_SELECTION###r:0:c");
			bot.send("SET_TURN###BBvsSBvsUTGvsMPvsCOvsBU###Qc");
			// While the turn waits for actions, the list holds a fold that is not selected.
			assertEquals("ACTIONS:r:0:f##FOLD##0##null##100.0##NOT_SELECTED########5WAY wait for player actions",
					bot.send("GET_ALL_ACTIONS###SB_K###UTG_W###MP_W###CO_W###BU_W###LOAD:NO"));
			// The log shows which situation the program worked out, here six players less MP.
			assertTrue(BotServerClient.log.indexOf("Calculated situation: BBvsSBvsUTGvsCOvsBU") >= 0);
		}
	}

	@Test
	void bombPotForcesCheckOnALowWinRate() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			// Hero BB holds 7h 2d, and the friends' aces and kings are passed in FRIENDLY_CARDS
			// below.
			bot.send("INIT_POST_FLOP###BBvsBUvsCO###7h###2d###Th###Tc###Ac###BOMB_POT###FRIENDS_BU_CO");
			assertTrue(bot.send("GET_ALL_ACTIONS###BU_W###CO_W###FRIENDLY_CARDS:BU_Ah-Ad;CO_Kh-Kd###LOAD:YES")
					.startsWith("ACTIONS:r:0:k##CHECK##0##null##100.0##SELECTED###"));
		}
	}

	@Test
	void loadNoAnswersTheFoldAndStrategiesKeepTheirPercent() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Ah###Kd###3c");
			// Without a load the answer is a fold placeholder that is not selected.
			assertTrue(bot.send("GET_ALL_ACTIONS###BU_W###LOAD:NO").startsWith("ACTIONS:r:0:f##FOLD##0##null##100.0##NOT_SELECTED#####"));
			// stubs/strategy_data/jesolver/BBvsBU/AhKd2c.dump: check 0.29, bet 0.71.
			String actions = bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES");
			assertTrue(actions.startsWith("ACTIONS:r:0:k##CHECK##0##null##29.0##"), actions);
			assertTrue(actions.contains("###r:0:b30##BET##30##null##71.0##"), actions);
			assertEquals(1, actions.split("##SELECTED").length - 1, actions);
		}
	}

	@Test
	void missingDumpIsAnError() throws Exception {
		try (BotServerClient bot = new BotServerClient()) {
			bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###9h###8d###2c");
			// The error names the dump file path built from the situation and the flop's three
			// cards.
			assertEquals("ERROR###FLOP Dump not found: stubs/strategy_data/jesolver/BBvsBU/9h8d2c.dump", bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES"));
			// The next hand on the connection finds its dump as on a new connection.
			bot.send("INIT_POST_FLOP###BBvsBU###Qh###Td###Th###Tc###Ac");
			assertTrue(bot.send("GET_ALL_ACTIONS###BU_W###LOAD:YES").startsWith("ACTIONS:r:0:k##CHECK##0##null##30.0##"));
			// The reader service's strategy answers lists only.
			assertEquals("ERROR", bot.send("GET_ACTION###BU_W"));
		}
	}
}
