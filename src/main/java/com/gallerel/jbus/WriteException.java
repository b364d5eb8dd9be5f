package com.gallerel.jbus;

import java.io.IOException;

/**
 * Class indicating that an error occured in writing information.
 */
public class WriteException extends IOException 
{
    /**
     * The message is copied from the cause, so t must not be null.
     */
    public WriteException(Throwable t) {
        super(t.getMessage());
        initCause(t);
    }

    public WriteException(String message) {
        super(message);
    }
}
