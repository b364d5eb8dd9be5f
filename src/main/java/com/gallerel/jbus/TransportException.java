/*
 * Checked exception for transport operations, built with no detail, with a message, or with a
 * wrapped cause.
 */
package com.gallerel.jbus;

/**
 * Exception raised by transport operations.
 *
 */
public class TransportException extends Exception
{
	/**
	 * No-arg constructors.
	 */
	public TransportException()
	{
		super();
	}

        public TransportException (String msg)
        {
            super(msg);
        }

        public TransportException (Throwable t)
        {
            super(t);
        }
}
