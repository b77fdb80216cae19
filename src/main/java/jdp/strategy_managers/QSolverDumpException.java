/*
 * Checked exception that carries a log context label next to its message; getMessage returns the
 * stored text, since the superclass is built without one.
 */
package jdp.strategy_managers;

public class QSolverDumpException extends Exception {
    private String logContext;
    private String message;

    public QSolverDumpException(String logContext, String message) {
        this.message = message;
        this.logContext = logContext;
    }

    public String getLogContext() {
        return logContext;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
