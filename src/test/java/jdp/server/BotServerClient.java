package jdp.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Starts the program once per test JVM the way a user does, new Main().start(stage) on the JavaFX
 * thread in the working directory, keeping its console output in log, and talks to its bot server
 * the way the bot does: one line per command.
 */
public class BotServerClient implements AutoCloseable {
	static Main main;
	static Stage stage;
	static final StringBuffer log = new StringBuffer();
	private final Socket socket;
	private final PrintWriter out;
	private final BufferedReader in;

	public static synchronized void startProgram() throws Exception {
		// One program per JVM; later clients reuse it, and synchronized keeps two tests from
		// starting it at once.
		if (main != null) {
			return;
		}
		PrintStream console = System.out;
		// Output still reaches the console and is also kept in log for the tests to read.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				// Single bytes go through the array method, so both targets receive them.
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				log.append(new String(b, off, len));
			}
		}, true));
		// Platform.startup may run only once per JVM; the main guard above makes sure it is not
		// called again.
		Platform.startup(() -> {
		});
		main = fx(() -> {
			stage = new Stage();
			Main program = new Main();
			program.start(stage);
			return program;
		});
	}

	/** Runs on the JavaFX thread, as the window's own handlers do, and waits for the result. */
	static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		// Waits up to 30 seconds; a failure inside the call comes back wrapped in
		// ExecutionException.
		return task.get(30, TimeUnit.SECONDS);
	}

	public BotServerClient() throws Exception {
		this(0);
	}

	/** Connects to the given port, or to bot_server_port for 0. */
	public BotServerClient(int port) throws Exception {
		startProgram();
		Socket connected = null;
		// Retries every 100 ms until the server listens; the 52nd failed attempt (about 5 seconds)
		// rethrows.
		for (int i = 0; connected == null; i++) {
			try {
				connected = new Socket("localhost", port > 0 ? port : Integer.parseInt(Main.prop.getProperty("bot_server_port")));
			} catch (IOException e) {
				if (i > 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		socket = connected;
		// A missing reply throws SocketTimeoutException after 30 seconds instead of hanging.
		socket.setSoTimeout(30000);
		// Auto-flush on println sends each command at once.
		out = new PrintWriter(socket.getOutputStream(), true);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}

	public String send(String command) throws IOException {
		out.println(command);
		// Expects exactly one reply line per command. A closed connection gives null.
		return read();
	}

	public String read() throws IOException {
		return in.readLine();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
