package jdp.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.control.Label;

/**
 * Starts the program's parts as Main.start joins them (properties, maps, bot server) once per test
 * run, and talks to the bot server the way the bot does: one line per command.
 */
public class BotServerClient implements AutoCloseable {
	private static boolean started = false;
	private final Socket socket;
	private final PrintWriter out;
	private final BufferedReader in;

	public static synchronized void startProgram() throws Exception {
		if (started) {
			return;
		}
		CountDownLatch toolkit = new CountDownLatch(1);
		Platform.startup(toolkit::countDown);
		toolkit.await();
		new Main().loadProperties();
		Main.strategyMap.load(java.nio.file.Files.readAllLines(java.nio.file.Path.of("strategy_map")));
		Main.strategyMap_jesolver.load(java.nio.file.Files.readAllLines(java.nio.file.Path.of("strategy_map_jesolver")));
		Main.strategyMap_v2.load(java.nio.file.Files.readAllLines(java.nio.file.Path.of("strategy_map_v2")));
		jdp.strategy_helpers.PlayerPositionMap.initMap();
		MultiThreadBotServer.StartServer(Integer.valueOf(Main.prop.getProperty("bot_server_port")),
				Main.prop.getProperty("bot_server_password"), new Label());
		started = true;
	}

	public BotServerClient() throws Exception {
		startProgram();
		Socket connected = null;
		for (int i = 0; connected == null; i++) {
			try {
				connected = new Socket("localhost", Integer.parseInt(Main.prop.getProperty("bot_server_port")));
			} catch (IOException e) {
				if (i > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		socket = connected;
		socket.setSoTimeout(30000);
		out = new PrintWriter(socket.getOutputStream(), true);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}

	public String send(String command) throws IOException {
		out.println(command);
		return in.readLine();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
