/*
 * Each line gets a fresh timestamp, the level and the shared application id; the exception form
 * picks its tag from the exception and writes two ERROR lines, one with message and stack, one
 * with the received commands.
 */
package jdp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jdp.strategy_managers.PreflopFileException;
import jdp.strategy_managers.QSolverDumpException;
import jdp.strategy_managers.StrategyException;

/**
 * Writes one console line per entry: time, level, application id, tag and text.
 */
public class Logger {
	/**
	 * Static and shared by every caller; empty until setApplicationId is called.
	 */
	private static String application_id = "";

	public static void setApplicationId(String applicationId) {
		application_id = applicationId;
	}

	public static void log(LogLevel level, String tag, String text) {
		// A new formatter per call, since SimpleDateFormat keeps state while it formats.
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " "
				+ application_id + " [" + tag + "] " + text;
		if (level == LogLevel.ERROR) {
			System.err.println(line);
		} else {
			System.out.println(line);
		}
	}

	/**
	 * Logs an error with the log context the strategy exceptions carry and the commands the
	 * connection received so far.
	 */
	public static void log(Exception e, List<String> receivedCommands) {
		// The simple class name is the tag unless one of the three exception types supplies a log
		// context.
		String context = e.getClass().getSimpleName();
		if (e instanceof StrategyException && ((StrategyException) e).getLogContext() != null) {
			context = ((StrategyException) e).getLogContext();
		} else if (e instanceof PreflopFileException) {
			context = ((PreflopFileException) e).getLogContext();
		} else if (e instanceof QSolverDumpException) {
			context = ((QSolverDumpException) e).getLogContext();
		}
		log(LogLevel.ERROR, context, e.getMessage() + stackTraceToString(e.getStackTrace()));
		log(LogLevel.ERROR, context, "Received commands: " + String.join(" | ", receivedCommands));
	}

	public static String stackTraceToString(StackTraceElement[] stackTrace) {
		StringBuilder result = new StringBuilder();
		for (StackTraceElement element : stackTrace) {
			// Every frame starts on a new line, so a non-empty trace begins with a line break and
			// an empty one gives "".
			result.append(System.lineSeparator()).append("\tat ").append(element);
		}
		return result.toString();
	}
}
