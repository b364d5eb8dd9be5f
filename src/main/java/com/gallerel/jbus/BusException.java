/*
 * Checked exception for bus operations; each constructor passes its message and cause straight to
 * Exception.
 */
package com.gallerel.jbus;

public class BusException extends Exception {

    public BusException() {
        super();
    }

    public BusException(String message) {
        super(message);
    }

    public BusException(Throwable cause) {
        super(cause);
    }

    public BusException(String message, Throwable cause) {
        super(message, cause);
    }
}
