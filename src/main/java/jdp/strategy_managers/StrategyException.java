/*
 * Checked exception for the strategy managers; getMessage returns the constructor's text even when
 * a cause is given, and logContext is set only by the two-String constructor, which takes the
 * context first.
 */
package jdp.strategy_managers;

public class StrategyException extends Exception {
    private String message = "";
    private String logContext;

    public String getLogContext() {
        return logContext;
    }

    public StrategyException(String exceptionMessage, Throwable throwable) {
        super(throwable);
        this.message = exceptionMessage;
    }

    public StrategyException(String logContext, String exceptionMessage) {
        this.logContext = logContext;
        this.message = exceptionMessage;
    }

    public StrategyException(String exceptionMessage) {
        this.message = exceptionMessage;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
