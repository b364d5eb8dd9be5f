package com.gallerel.jbus.ntv;

import com.gallerel.jbus.ReadException;

/**
 * this can be used in a job to signal that a read has gone awry.
 * 
 */

class NativeReadException extends ReadException implements NativeException {

    long cppException;

    public NativeReadException(Throwable cause, long cppException) {
        super(cause);
        this.cppException = cppException;
    }

    public NativeReadException(String message, long cppException) {
        super(message);
        this.cppException = cppException;
    }
    
    /**
     * A zero pointer means no native exception is held. Otherwise the native copy is freed when
     * this object is finalized.
     */
    protected void finalize() {
    	if (cppException != 0) {
    		NativeBusException.deleteException(cppException);
    	}
    }
}
