/*
 * Wraps a bus error together with a native exception pointer, and frees that native exception
 * through deleteException when the object is finalized, but only if the pointer is nonzero.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;

class NativeBusException extends BusException implements NativeException {

    long cppException;

    public NativeBusException(Throwable t, long cppExcp) {
        super(t);
        cppException = cppExcp;
    }

    public NativeBusException(String msg, long cppExcp) {
        super(msg);
        cppException = cppExcp;
    }

    protected void finalize() {
        if (cppException != 0) {
            deleteException(cppException);
        }
    }
    
    static final native void deleteException(long cppExcp);
}
