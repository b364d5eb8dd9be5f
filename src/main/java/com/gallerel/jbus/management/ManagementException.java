/*
 * Exception for management plugin failures; it carries no detail, a message or a wrapped cause up
 * through BusException.
 */
package com.gallerel.jbus.management;

import com.gallerel.jbus.BusException;

/**
 * Exception thrown by the management plugin.
 */
public class ManagementException extends BusException {
    public ManagementException() {

    }

    public ManagementException(String message) {
        super(message);
    }

    public ManagementException(Throwable cause) {
        super(cause);
    }
}
