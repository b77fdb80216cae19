/*
 * Stand-in for the external poker solver process (run by PioSolverHandle through command_jesolver
 * and params_jesolver). It is not a solver: it reads a tree that is already solved, from a plain
 * text file, and answers the text commands the program sends on stdin, on stdout.
 *
 * Tree file, one entry per line, fields split by spaces, "#" starts a comment:
 *   board <c1> <c2> <c3>                       the flop
 *   stack <chips>                              the effective stack
 *   node <id> <type> <oop> <ip> <dead>         a node, its type (OOP_DEC, IP_DEC, SPLIT_NODE,
 *                                              END_NODE) and the pot line
 *   strategy <id> <hand or *> <v1> <v2> ...    the node's strategy, one value per child
 *   ev <id> <hand or *> <value>                the EV of reaching the node
 * A node's children are the nodes "<id>:<segment>", in file order; a SPLIT_NODE deals a card and
 * has 52 less the board's cards as child count. Bets and raises are both written b<amount>, as the
 * solver writes them (r:0:b30:b90). Hands are written like QhTd; "*" sets every hand.
 * Answers list one value per hand in the order of the 1326 hands: cards count from 2c (0) to
 * As (51), and hand high > low has index high * (high - 1) / 2 + low.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SolverStandIn {
	static final int HANDS = 1326;
	static List<String> board = new ArrayList<>();
	static String stack = null;
	static Map<String, String[]> nodes = new LinkedHashMap<>();
	static Map<String, double[][]> strategies = new HashMap<>();
	static Map<String, double[]> evs = new HashMap<>();

	public static void main(String[] args) throws IOException {
		Properties config = new Properties();
		try (FileInputStream input = new FileInputStream("config.properties")) {
			config.load(input);
		}
		System.out.println(config.getProperty("pio_registration_jesolver"));
		System.out.flush();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			try {
				answer(words);
			} catch (RuntimeException e) {
				System.out.println("ERROR: " + e.getMessage());
			}
			System.out.flush();
		}
	}

	static void answer(String[] words) throws IOException {
		switch (words[0]) {
			case "is_ready" -> System.out.println("is_ready ok!");
			case "set_recalc_accuracy" -> System.out.println("set_recalc_accuracy ok!");
			case "load_tree" -> {
				loadTree(Path.of(words[1]));
				System.out.println("load_tree ok!");
			}
			case "show_effective_stack" -> System.out.println(loaded(stack));
			case "show_node" -> {
				System.out.println(describe(words[1]));
				System.out.println("END");
			}
			case "show_children" -> {
				List<String> children = children(words[1]);
				for (int i = 0; i < children.size(); i++) {
					System.out.println("child " + i + ":");
					System.out.println(describe(children.get(i)));
				}
				System.out.println("END");
			}
			case "show_strategy" -> {
				double[][] strategy = strategies.get(node(words[1])[0]);
				if (strategy == null) {
					throw new IllegalArgumentException("no strategy for node " + words[1]);
				}
				for (double[] child : strategy) {
					System.out.println(join(child));
				}
				System.out.println("END");
			}
			case "calc_ev" -> {
				if (!List.of("OOP", "IP").contains(words[1])) {
					throw new IllegalArgumentException("unknown position " + words[1]);
				}
				System.out.println(join(evs.getOrDefault(node(words[2])[0], new double[HANDS])));
				System.out.println("END");
			}
			default -> throw new IllegalArgumentException("unknown command " + words[0]);
		}
	}

	static void loadTree(Path file) throws IOException {
		if (!Files.exists(file)) {
			throw new IllegalArgumentException("file " + file + " not found");
		}
		board.clear();
		nodes.clear();
		strategies.clear();
		evs.clear();
		for (String line : Files.readAllLines(file)) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			switch (words[0]) {
				case "board" -> board.addAll(Arrays.asList(words).subList(1, words.length));
				case "stack" -> stack = words[1];
				case "node" -> nodes.put(words[1], Arrays.copyOfRange(words, 1, words.length));
				case "strategy" -> {
					double[][] strategy = strategies.computeIfAbsent(words[1], id -> new double[words.length - 3][HANDS]);
					for (int child = 0; child < strategy.length; child++) {
						set(strategy[child], words[2], Double.parseDouble(words[3 + child]));
					}
				}
				case "ev" -> set(evs.computeIfAbsent(words[1], id -> new double[HANDS]), words[2], Double.parseDouble(words[3]));
				default -> {
				}
			}
		}
	}

	static void set(double[] values, String hand, double value) {
		if (hand.equals("*")) {
			Arrays.fill(values, value);
		} else {
			int first = card(hand.substring(0, 2));
			int second = card(hand.substring(2, 4));
			int high = Math.max(first, second);
			values[high * (high - 1) / 2 + Math.min(first, second)] = value;
		}
	}

	static int card(String card) {
		return "23456789TJQKA".indexOf(card.charAt(0)) * 4 + "cdhs".indexOf(card.charAt(1));
	}

	static String[] node(String id) {
		loaded(stack);
		String[] node = nodes.get(id);
		if (node == null) {
			throw new IllegalArgumentException("node " + id + " not found");
		}
		return node;
	}

	static String loaded(String value) {
		if (nodes.isEmpty()) {
			throw new IllegalArgumentException("no tree loaded");
		}
		return value;
	}

	static List<String> children(String id) {
		node(id);
		List<String> children = new ArrayList<>();
		for (String child : nodes.keySet()) {
			if (child.startsWith(id + ":") && !child.substring(id.length() + 1).contains(":")) {
				children.add(child);
			}
		}
		return children;
	}

	static String describe(String id) {
		String[] node = node(id);
		List<String> cards = new ArrayList<>(board);
		for (String segment : id.split(":")) {
			if (segment.matches("[2-9TJQKA][cdhs]")) {
				cards.add(segment);
			}
		}
		int childCount = node[1].equals("SPLIT_NODE") ? 52 - cards.size() : children(id).size();
		return id + "\n" + node[1] + "\n" + String.join(" ", cards) + "\n" + node[2] + " " + node[3] + " " + node[4] + "\n"
				+ childCount + " children\nflags:";
	}

	static String join(double[] values) {
		StringBuilder result = new StringBuilder();
		for (double value : values) {
			result.append(result.length() == 0 ? "" : " ").append(value);
		}
		return result.toString();
	}
}
