package com.gallerel.jbus.transaction;

/**
 * This class is thrown when a transaction is originated in a context where a transaction has already been initiated.
 */
public class TransactionAlreadyActiveException extends Exception {
    public TransactionAlreadyActiveException(String msg) {
        super(msg);
    }

    /**
     * The detail message is taken from cause.toString(), or null without a cause.
     */
    public TransactionAlreadyActiveException(Throwable cause) {
        super(cause);
    }
}
