package jdp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jdp.general_elements.TableSet;

/**
 * The window's GAME flow and a solver error, through PioSolverHandle and the solver stand-in.
 */
class SolverStandInTest {
	private SolverHandle handle;

	@BeforeEach
	void start() throws Exception {
		BotServerClient.startProgram();
		handle = new PioSolverHandle(Main.prop, new TableSet());
		handle.setOriginalFlop("Th Tc Ac", Main.strategyMap);
		handle.setHand("Qh Td");
		handle.setPlayerPosition("BBVSBU");
	}

	@AfterEach
	void close() {
		handle.close();
	}

	private static CommandResultCallable to(CompletableFuture<String> future) {
		return new CommandResultCallable() {
			@Override
			public void call(String result) {
				future.complete(result);
			}
		};
	}

	@Test
	void gameLoadsTheTreeAndReadsTheRootChildrenAndTheHandStrategy() throws Exception {
		CompletableFuture<String> loaded = new CompletableFuture<>();
		handle.start(to(loaded), to(loaded));
		assertEquals("900", loaded.get(30, TimeUnit.SECONDS));
		assertEquals("stubs/strategy_data/full/BBVSBU/AhThTd.cfr", handle.getCurrentStrategyFile());

		CompletableFuture<String> strategy = new CompletableFuture<>();
		handle.getCommandEngine().getStrategy("r:0", to(strategy));
		List<String> lines = List.of(strategy.get(10, TimeUnit.SECONDS).split("\n"));
		assertEquals("0.25", lines.get(0).split(" ")[handle.getHandIndex()]);
		assertEquals("0.75", lines.get(1).split(" ")[handle.getHandIndex()]);

		CompletableFuture<String> children = new CompletableFuture<>();
		handle.getCommandEngine().getChildren("r:0", to(children));
		String[] child = children.get(10, TimeUnit.SECONDS).split("child\\s\\d*:");
		assertEquals(3, child.length);
		assertTrue(child[1].startsWith("\nr:0:c\nIP_DEC\n"));
		assertTrue(child[2].startsWith("\nr:0:b30\nIP_DEC\n"));
	}

	@Test
	void solverErrorReachesTheErrorCallback() throws Exception {
		CompletableFuture<String> loaded = new CompletableFuture<>();
		handle.start(to(loaded), to(loaded));
		loaded.get(30, TimeUnit.SECONDS);
		CompletableFuture<String> error = new CompletableFuture<>();
		handle.getCommandEngine().getNode("r:0:x", to(new CompletableFuture<>()), to(error));
		assertEquals("ERROR: node r:0:x not found for node_id = r:0:x in file: stubs/strategy_data/full/BBVSBU/AhThTd.cfr",
				error.get(10, TimeUnit.SECONDS));
	}
}
