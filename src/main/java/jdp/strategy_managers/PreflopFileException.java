/*
 * Checked exception carrying a log context next to its message; getMessage returns the stored
 * message, not anything passed to super.
 */
package jdp.strategy_managers;

public class PreflopFileException extends Exception {
 private String logContext;
 private String message;
 public PreflopFileException(String logContext, String message)
 {
    super();
    this.message = message;
    this.logContext = logContext;
 }
 public String getLogContext() { return logContext; }
 @Override
 public String getMessage() {return message; }
}
