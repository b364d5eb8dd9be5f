package com.gallerel.jbus;

/**
 * Enumerated type which indicates the threading requested by a MessagingPort
 * implementation.
 */
public final class ThreadingModel
{
    /** Threading model invoked by a single so-called originating thread. */
    public static final ThreadingModel MULTI_INSTANCE = 
        new ThreadingModel(0);

    /** Threading model invoked by so-called originating threads. */
    public static final ThreadingModel MULTI_THREADED = 
        new ThreadingModel(1);

    /** Threading model invoked with only a single so-called originating thread. */
    public static final ThreadingModel SINGLE_THREADED = 
        new ThreadingModel(2);

    /** Used for MessagingPort implementations that have no opinion on threading policy */
    public static final ThreadingModel NOT_REQUIRED = 
        new ThreadingModel(3);

    /**
     * Values run from 0 to 3 in declaration order, with no two constants sharing a value.
     */
    public int value()
    {
        return value;
    }

    /**
     * Only the four constants above can exist, so compare them with ==.
     */
    private ThreadingModel(int v)
    {
        value = v;
    }

    private int value;
}
