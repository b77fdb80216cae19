/*
 * Log severities; Logger sends ERROR to stderr, others to stdout.
 */
package jdp.utils;

public enum LogLevel {
	DEBUG, INFO, WARN, ERROR
}
