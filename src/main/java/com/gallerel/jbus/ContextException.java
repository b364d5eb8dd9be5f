/*
 * Checked exception for context operations, built from either a message or a cause.
 */
package com.gallerel.jbus;

public class ContextException extends Exception {

    public ContextException(String message) {
        super(message);
    }

    public ContextException(Throwable cause) {
        super(cause);
    }
}
