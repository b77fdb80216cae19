/*
 * Stand-in for the HTTP reader service (QReaderHttp) that QSolverHandle asks for strategies when
 * post_flop_solver=QSOLVER. It is not the reader: it serves strategies that are already solved,
 * from dump files in its own plain text format. Run it before the program:
 *     java stubs/ReaderStandIn.java 7001
 * It answers any GET (QsolverManager then reuses it), and POST /strategy with {"path", "dump"}.
 *
 * Dump file, "#" starts a comment:
 *   hands <hand> <hand> ...            the hands, in the order of every value list below
 *   path [<situation path>]            starts one situation; "path" alone is the flop root
 *   <name>;<strategies>;<evs>          one node (action) of that situation: its name (Check,
 *                                      Bet 30, Raise to 90, Call, Fold) and one value per hand
 * A missing dump file or situation path answers is_error with the message "dump error".
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReaderStandIn {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", ReaderStandIn::handle);
		server.start();
		// Answers itself once first: QsolverManager counts the reader as running only when its first
		// GET is answered within 100 ms, and a cold handler path alone takes about half of that.
		new URL("http://localhost:" + args[0]).openStream().readAllBytes();
		System.out.println("Reader stand-in listening on " + args[0]);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String answer = "{\"is_error\":false,\"message\":\"ready\"}";
		if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals("/strategy")) {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer = strategy(field(request, "dump"), field(request, "path"));
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : "";
	}

	static String strategy(String dump, String situationPath) throws IOException {
		String error = "{\"is_error\":true,\"message\":\"dump error\"}";
		if (!Files.exists(Path.of(dump))) {
			return error;
		}
		String hands = "";
		List<String> nodes = new ArrayList<>();
		boolean inPath = false;
		for (String line : Files.readAllLines(Path.of(dump))) {
			line = line.replaceAll("#.*", "").trim();
			if (line.startsWith("hands ")) {
				hands = quoted(line.substring(6).trim().split("\\s+"));
			} else if (line.equals("path") || line.startsWith("path ")) {
				inPath = line.substring(4).trim().equals(situationPath);
			} else if (inPath && !line.isEmpty()) {
				String[] fields = line.split(";");
				nodes.add(String.format("{\"name\":\"%s\",\"is_ev\":true,\"type\":\"%s\",\"strategy\":%s,\"hands_strategy\":[%s],"
						+ "\"ev\":%s,\"hands_ev\":[%s]}", fields[0], fields[0].split(" ")[0].toUpperCase(), average(fields[1]),
						fields[1].trim().replace(" ", ","), average(fields[2]), fields[2].trim().replace(" ", ",")));
			}
		}
		if (nodes.isEmpty()) {
			return error;
		}
		String path = situationPath.isEmpty() ? "" : quoted(situationPath.split("/"));
		return "{\"is_error\":false,\"message\":\"\",\"hands\":[" + hands + "],\"nodes\":[" + String.join(",", nodes)
				+ "],\"path\":[" + path + "]}";
	}

	static String quoted(String[] items) {
		List<String> result = new ArrayList<>();
		for (String item : items) {
			result.add("\"" + item + "\"");
		}
		return String.join(",", result);
	}

	static double average(String values) {
		String[] items = values.trim().split("\\s+");
		double sum = 0;
		for (String item : items) {
			sum += Double.parseDouble(item);
		}
		return sum / items.length;
	}
}
