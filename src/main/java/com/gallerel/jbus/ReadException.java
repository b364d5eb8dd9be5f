package com.gallerel.jbus;

import java.io.IOException;

/**
 * Class indicating that an error occured in reading information.
 */
public class ReadException extends IOException  
{
    /**
     * The message is copied from the cause, so t must not be null.
     */
    public ReadException(Throwable t) {
        super(t.getMessage());
        initCause(t);
    }

    public ReadException(String message) {
        super(message);
    }
}
