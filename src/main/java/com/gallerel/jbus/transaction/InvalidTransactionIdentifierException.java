package com.gallerel.jbus.transaction;

/**
 * This class is thrown when a transaction identifier is applied to a context in which the identifier is invalid.
 */
public class InvalidTransactionIdentifierException extends Exception {
    /**
     * Construct an instance of <code>InvalidTransactionIdentifierException</code> with the specified detail message.
     * 
     * @param msg the detail message.
     */
    public InvalidTransactionIdentifierException(String msg) {
        super(msg);
    }

    /**
     * With this constructor the detail message becomes cause.toString(), or null when cause is
     * null.
     */
    public InvalidTransactionIdentifierException(Throwable cause) {
        super(cause);
    }
}
