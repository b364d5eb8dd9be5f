package com.gallerel.jbus.ntv;

import com.gallerel.jbus.FaultException;

/**
 * A FaultException thrown by a servant, on its way back to the runtime, which turns it into a
 * system fault carrying its message, category, source and completion status.
 */
class NativeFaultException extends FaultException implements NativeException {

    public NativeFaultException(FaultException fault) {
        super(fault.getMessage());
        initCause(fault);
        setCategory(fault.getCategory());
        setSource(fault.getSource());
        setCompletionStatus(fault.getCompletionStatus());
    }
}
