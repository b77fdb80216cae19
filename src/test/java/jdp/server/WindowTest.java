/*
 * Drives the program's JavaFX window through its own buttons and text fields, and reads what it
 * shows from the labels, the buttons and the log kept by BotServerClient. Every test shares the
 * one program started in start. Tests that change the card fields or strategy_map put them back in
 * finally blocks, so that later tests see the default cards Th Tc Ac, Qh Td, Qc and 5d. Work in
 * the background, such as starting the solver or loading a game tree, is awaited by polling. The
 * close test has the highest @Order, while the other tests carry none and so get JUnit's middle
 * default, which means closing the window runs after all of them.
 */
package jdp.server;

import static jdp.server.BotServerClient.fx;
import static jdp.server.BotServerClient.log;
import static jdp.server.BotServerClient.main;
import static jdp.server.BotServerClient.stage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The window's jobs through its own controls, on the program that BotServerClient starts; closing
 * the window comes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WindowTest {

	@BeforeAll
	static void start() throws Exception {
		BotServerClient.startProgram();
	}

	private static Stream<Node> lookup(String selector) {
		// Applies the CSS selector to the whole scene graph below the root.
		return stage.getScene().getRoot().lookupAll(selector).stream();
	}

	private static List<String> labels() throws Exception {
		return fx(() -> lookup(".label").map(label -> ((Label) label).getText()).toList());
	}

	private static void click(String text) throws Exception {
		fx(() -> {
			// If no button has exactly this text, get() throws and the test fails.
			lookup(".button").map(Button.class::cast).filter(button -> button.getText().equals(text)).findFirst().get().fire();
			return null;
		});
	}

	/** Waits up to 30 seconds for what the window's services and the solver do in the background. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Polls every 50 ms and fails after 600 rounds, which makes 30 seconds.
		for (int i = 0; !done.call(); i++) {
			assertTrue(i < 600, "timed out");
			Thread.sleep(50);
		}
	}

	/** The buttons under the fields show these texts, and one of them is marked green. */
	private static void awaitChildren(String... texts) throws Exception {
		// Only ButtonWithData buttons are counted, and " green" is added to the text when the
		// button's style contains it.
		Callable<List<String>> children = () -> fx(() -> lookup(".button").filter(ButtonWithData.class::isInstance)
				.map(button -> ((Button) button).getText() + (button.getStyle().contains("green") ? " green" : "")).toList());
		// Waits only for the count, because the buttons may still be filling in; the texts are
		// compared once the count matches.
		await(() -> children.call().size() == texts.length);
		List<String> shown = children.call();
		assertEquals(List.of(texts), shown.stream().map(text -> text.replace(" green", "")).toList());
		assertEquals(1, shown.stream().filter(text -> text.endsWith(" green")).count(), shown.toString());
	}

	@Test
	void startShowsTheBotServerRunning() throws Exception {
		await(() -> labels().contains("Server running..."));
	}

	@Test
	void testMapsFlopAndHand() throws Exception {
		click("TEST");
		// The default fields map the same way as the server's INIT_POST_FLOP answer.
		assertTrue(labels().containsAll(List.of("Th Tc Ac  -->  Ah Th Td", "Qh Td  -->  Qd Tc")), labels().toString());
	}

	@Test
	void testTurnAndTestRiverMapTurnAndRiver() throws Exception {
		click("TEST");
		click("TEST TURN");
		click("TEST RIVER");
		// TEST TURN and TEST RIVER map the default Qc and 5d after the flop has been mapped.
		assertTrue(labels().containsAll(List.of("Qc  -->  Qh", "5d  -->  5c")), labels().toString());
	}

	private static void cards(String flop, String hand, String turn, String river) throws Exception {
		fx(() -> {
			main.flop.setText(flop);
			main.hand.setText(hand);
			main.turn.setText(turn);
			main.river.setText(river);
			return null;
		});
	}

	/** Ah Kd 3c and Ah Kd 4c are solved as Ah Kd 2c (strategy_map), through the card change rules. */
	@Test
	void testTurnAndTestRiverOnAMappedFlopFollowTheRules() throws Exception {
		try {
			// A hand card that lands on a table card takes a free suit, in the first candidate too,
			// and the candidate stays in.
			cards("Ah Kd 3c", "2c 5h", "2h", "5d");
			click("TEST");
			click("TEST TURN");
			assertTrue(labels().containsAll(List.of("2c 5h  -->  5h 2s", "2h  -->  3h")), labels().toString());
			cards("Ah Kd 3c", "2c 4h", "2h", "5d");
			click("TEST");
			click("TEST TURN");
			assertTrue(labels().contains("2c 4h  -->  4h 2s"), labels().toString());
			cards("Ah Kd 3c", "3s Ks", "2s", "5d");
			click("TEST");
			click("TEST TURN");
			assertTrue(labels().containsAll(List.of("3s Ks  -->  Kh 3h", "2s  -->  3s")), labels().toString());
			// No candidate keeps the straight's top card in the hand; the later rules keep turn and river.
			cards("Ah Kd 4c", "7d 3c", "5s", "6h");
			click("TEST");
			click("TEST TURN");
			click("TEST RIVER");
			assertTrue(labels().containsAll(List.of("7d 3c  -->  4d 3c", "5s  -->  5s", "6h  -->  6h")), labels().toString());
		} finally {
			// Puts back the default cards that the other tests expect.
			cards("Th Tc Ac", "Qh Td", "Qc", "5d");
		}
	}

	@Test
	void reloadMapReadsTheChangedMap() throws Exception {
		Path map = Path.of("strategy_map");
		// The map's bytes are kept so that finally can write the file back unchanged.
		byte[] kept = Files.readAllBytes(map);
		try {
			// A map of a single line that solves AK5 as AK3.
			Files.write(map, List.of("AK5 AK3"));
			fx(() -> {
				main.flop.setText("Ah Kd 3c");
				return null;
			});
			click("Reload map");
			click("TEST");
			assertTrue(labels().contains("Ah Kd 3c  -->  Ah Kd 5c"), labels().toString());
		} finally {
			Files.write(map, kept);
			// Reloading again after the restore makes later tests use the original map, not the
			// one written by this test.
			click("Reload map");
			fx(() -> {
				main.flop.setText("Th Tc Ac");
				return null;
			});
		}
	}

	@Test
	void runTestsCommandLogsEachLineOfTheFile() throws Exception {
		Path file = Files.createTempFile("card-change", ".txt");
		String inputs = "Hand:QhTd Flop:ThTcAc Turn:Qc River:5d###Hand:QdTc Flop:AhThTd###";
		// The comment line and the empty line are skipped, which leaves two test lines. The second
		// one expects the turn Qs, so it must log FAILED.
		Files.write(file, List.of("### skipped", "", inputs + "Hand:QdTc Flop:AhThTd Turn:Qh###Hand:QdTc Flop:AhThTd Turn:Qh River:5c",
				inputs + "Hand:QdTc Flop:AhThTd Turn:Qs###Hand:QdTc Flop:AhThTd Turn:Qs River:5c"));
		// The file dialog hands the chosen file to openFile.
		Method openFile = Main.class.getDeclaredMethod("openFile", File.class);
		// Lets the reflective call go through whatever access the method has.
		openFile.setAccessible(true);
		// Only log text written after this point is checked.
		int from = log.length();
		fx(() -> openFile.invoke(main, file.toFile()));
		Files.delete(file);
		String run = log.substring(from);
		// One "TESTING FLOP" for each of the two test lines.
		assertEquals(2, run.split("TESTING FLOP").length - 1, run);
		assertTrue(run.contains("SUCCESS") && run.contains(" Changed: Qd Tc   Ah Th Td   Qh   5c"), run);
		assertTrue(run.contains("FAILED") && run.contains("Expected: Qd Tc   Ah Th Td   Qs"), run);
	}

	@Test
	void initSolverStartsTheSolver() throws Exception {
		int from = log.length();
		click("Init Solver");
		// Looks for "] SOLVER READY" only after the offset, so a start left over from an earlier
		// test does not count.
		await(() -> log.indexOf("] SOLVER READY", from) >= 0);
		// Another click closes the solver that runs before it starts a new one.
		int again = log.length();
		click("Init Solver");
		// Besides the new ready line, exactly one direct child process runs SolverStandIn, which
		// shows the earlier solver was closed.
		await(() -> log.indexOf("] SOLVER READY", again) >= 0 && ProcessHandle.current().children()
				.filter(solver -> solver.info().commandLine().orElse("").contains("SolverStandIn")).count() == 1);
	}

	@Test
	void sendCommandSendsTheFieldToTheSolver() throws Exception {
		int from = log.length();
		click("Init Solver");
		// The solver has to be ready before a command is sent to it.
		await(() -> log.indexOf("] SOLVER READY", from) >= 0);
		click("Send command");
		// "is_ready ok!" is SolverStandIn's answer to is_ready.
		await(() -> log.indexOf("] is_ready ok!", from) >= 0);
	}

	@Test
	void gameShowsTheRootChildrenAndAClickShowsTheirs() throws Exception {
		click("GAME");
		// The two root children are shown with their strategy values, and one of them is marked
		// green.
		awaitChildren("(Enemy) r:0:c  0.25", "(Enemy) r:0:b30  0.75");
		click("(Enemy) r:0:b30  0.75");
		// Clicking a child shows that child's own children, here fold, call and the raise b90.
		awaitChildren("(Player) r:0:b30:f  0", "(Player) r:0:b30:c  0.3", "(Player) r:0:b30:b90  0.7");
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void closeStopsTheBotServer() throws Exception {
		try (BotServerClient bot = new BotServerClient(); BotServerClient other = new BotServerClient()) {
			// Both connections are answered before the close, so both are open at that point.
			assertEquals("ERROR", bot.send("HELLO"));
			assertEquals("ERROR", other.send("HELLO"));
			fx(() -> {
				// Sends the same close request that the window's close button would.
				stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
				return null;
			});
			// Expects null from read on both connections after the close.
			assertNull(bot.read());
			assertNull(other.read());
		}
		// The port in config.properties no longer takes connections, so the bot server has stopped
		// listening.
		assertThrows(ConnectException.class, () -> new Socket("localhost", Integer.parseInt(Main.prop.getProperty("bot_server_port"))));
	}
}
