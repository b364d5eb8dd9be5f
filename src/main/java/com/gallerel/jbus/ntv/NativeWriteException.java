package com.gallerel.jbus.ntv;

import com.gallerel.jbus.WriteException;

/**
 * This exception is thrown when an attempt to use the bus to write to
 * an output stream fails.
 */

class NativeWriteException extends WriteException implements NativeException 
{
    /**
     * Handle to a native exception, zero meaning none. It is freed in finalize, so each instance
     * must hold a handle no other object frees.
     */
    long cppException;

    public NativeWriteException(Throwable t, long cppExceptionPtr) 
    {
        super(t);
        cppException = cppExceptionPtr;
    }

    public NativeWriteException(String message, long cppExceptionPtr) 
    {
        super(message);
        cppException = cppExceptionPtr;
    }

    /**
     * The native exception is freed only here, when the object is finalized, and only if the
     * handle is nonzero.
     */
    protected void finalize()
    {
        if (cppException != 0)
        {
            NativeBusException.deleteException(cppException);
        }
    }
}
