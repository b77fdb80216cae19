package jdp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jdp.general_elements.TableSet;

/**
 * The window's TEST, TEST TURN, TEST RIVER, Reload map and Run tests command, through the handle
 * Main creates for them.
 */
class CardMappingTest {

	@BeforeAll
	static void start() throws Exception {
		BotServerClient.startProgram();
	}

	private SolverHandle test(String flop, String hand, StrategyMapper map) throws Exception {
		SolverHandle handle = new PioSolverHandle(Main.prop, new TableSet());
		handle.setOriginalFlop(flop, map);
		handle.setHand(hand);
		handle.setPlayerPosition("BBVSBU");
		return handle;
	}

	@Test
	void flopAndHandAreMappedWithAndWithoutAMapLine() throws Exception {
		SolverHandle handle = test("Th Tc Ac", "Qh Td", Main.strategyMap);
		assertEquals("Ah Th Td", handle.getSolvedTable());
		assertEquals("Qd Tc", handle.getSolvedHand());
		assertEquals("", handle.getSolvedTurn());

		// strategy_map's line "AK2 AK3;AK4" solves an A K 3 flop as A K 2.
		handle = test("Ah Kd 3c", "Qh Td", Main.strategyMap);
		assertEquals("Ah Kd 2c", handle.getSolvedTable());
		assertEquals("Qh Td", handle.getSolvedHand());
	}

	@Test
	void turnAndRiverAreMapped() throws Exception {
		SolverHandle handle = test("Th Tc Ac", "Qh Td", Main.strategyMap);
		handle.setTurn("Qc");
		assertEquals("Qh", handle.getSolvedTurn());
		handle.setRiver("5d", null);
		assertEquals("5c", handle.getSolvedRiver());
		assertEquals("Qd Tc", handle.getSolvedHand());
	}

	@Test
	void reloadedMapIsUsedAndABadLineIsSkipped() throws Exception {
		StrategyMapper reloaded = new StrategyMapper();
		reloaded.load(List.of("AK2 AK3 AK4", "AK5 AK3"));
		assertEquals("Ah Kd 5c", test("Ah Kd 3c", "Qh Td", reloaded).getSolvedTable());
		assertEquals("Ah Kd 4c", test("Ah Kd 4c", "Qh Td", reloaded).getSolvedTable());
	}

	@Test
	void testFileLinePassesOrFails() throws Exception {
		Method runTest = Main.class.getDeclaredMethod("runTest", String.class);
		runTest.setAccessible(true);
		Main main = new Main();
		String inputs = "Hand:QhTd Flop:ThTcAc Turn:Qc River:5d###";
		assertTrue((Boolean) runTest.invoke(main,
				inputs + "Hand:QdTc Flop:AhThTd###Hand:QdTc Flop:AhThTd Turn:Qh###Hand:QdTc Flop:AhThTd Turn:Qh River:5c"));
		assertFalse((Boolean) runTest.invoke(main,
				inputs + "Hand:QdTc Flop:AhThTd###Hand:QdTc Flop:AhThTd Turn:Qs###Hand:QdTc Flop:AhThTd Turn:Qs River:5c"));
	}
}
