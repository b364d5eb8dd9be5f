package com.gallerel.jbus.transaction;

/**
 * This class is thrown when an operation requires an active transaction but one is not available.
 */
public class NoActiveTransactionException extends Exception {
    public NoActiveTransactionException(String msg) {
        super(msg);
    }

    /**
     * The detail message becomes cause.toString(), or null without a cause.
     */
    public NoActiveTransactionException(Throwable cause) {
        super(cause);
    }
}
