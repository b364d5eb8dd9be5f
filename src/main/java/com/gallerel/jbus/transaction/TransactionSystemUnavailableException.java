package com.gallerel.jbus.transaction;

/**
 * This class is thrown when the transaction system is unavailable.
 * This occurs when there is a permanent failure communicating with
 * a transaction manager relevant to this transaction system.
 * <p>
 * Applications can recover from this fault when a different transaction
 * system is used.
 */
public class TransactionSystemUnavailableException extends Exception {
    public TransactionSystemUnavailableException(String msg) {
        super(msg);
    }

    /**
     * With this constructor the detail message becomes cause.toString(), or null when cause is
     * null.
     */
    public TransactionSystemUnavailableException(Throwable cause) {
        super(cause);
    }
}
