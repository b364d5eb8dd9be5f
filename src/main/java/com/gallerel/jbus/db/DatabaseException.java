package com.gallerel.jbus.db;

/**
 * A failure of the persistence subsystem: opening, closing or using the database environment,
 * its configuration or its collections.
 */
public class DatabaseException extends Exception
{
    public DatabaseException(String message)
    {
        super(message);
    }

    public DatabaseException(Throwable cause)
    {
        super(cause);
    }

    public DatabaseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
