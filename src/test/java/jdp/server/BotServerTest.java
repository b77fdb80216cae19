/*
 * Checks the bot server over its socket: unknown commands, commands sent too early and the
 * password handshake.
 */
package jdp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class BotServerTest {

	@Test
	void serverAnswersUnknownCommandWithErrorAndClosesOnExit() throws Exception {
		try (BotServerClient client = new BotServerClient()) {
			assertEquals("ERROR", client.send("HELLO"));
			// A null read means the server closed the connection after EXIT.
			assertNull(client.send("EXIT"));
		}
	}

	@Test
	void commandBeforeItsStrategyIsAnErrorAndTheConnectionStaysUsable() throws Exception {
		try (BotServerClient client = new BotServerClient()) {
			// Known commands get ERROR### with details, unknown ones a bare ERROR.
			assertTrue(client.send("GET_ACTION###BB_C").startsWith("ERROR###"));
			assertTrue(client.send("SET_TURN###BBvsBU###Qc").startsWith("ERROR###"));
			assertEquals("ERROR", client.send("HELLO"));
		}
	}

	@Test
	void aSetPasswordMustBeTheFirstLine() throws Exception {
		// Starts the program and waits until its own bot server accepts a connection.
		new BotServerClient().close();
		// As StartServer hands bot_server_password to each accepted connection.
		try (ServerSocket listener = new ServerSocket(0)) {
			try (BotServerClient client = new BotServerClient(listener.getLocalPort())) {
				new MultiThreadBotServer(listener.accept(), "secret");
				assertEquals("OK", client.send("secret"));
				// After the right password the connection serves commands as usual.
				assertEquals("ERROR", client.send("HELLO"));
			}
			try (BotServerClient client = new BotServerClient(listener.getLocalPort())) {
				new MultiThreadBotServer(listener.accept(), "secret");
				assertEquals("ERROR", client.send("HELLO"));
				// A wrong first line gets ERROR and then the connection closes, so the next read
				// is null.
				assertNull(client.read());
			}
		}
	}
}
