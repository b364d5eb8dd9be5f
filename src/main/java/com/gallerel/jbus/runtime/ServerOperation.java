/*
 * Server-side operation. read yields the request's arguments as an array, write sends the output
 * values, and the input and output messages are the inherited readable and writable messages.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;

public abstract class ServerOperation extends Operation {
    public ServerOperation() {
        super();
    }

    public ServerOperation(String operationName) {
        super(operationName);
    }

    public abstract Object[] read() throws ReadException, BusException;

    /**
     * An alias: it returns the same object as getReadableMessage.
     */
    public ReadableMessage getInputMessage() {
        return this.getReadableMessage();
    }

    /**
     * An alias: it returns the same object as getWritableMessage.
     */
    public WritableMessage getOutputMessage() {
        return this.getWritableMessage();
    }

    public abstract void write(Object[] output) throws WriteException;

    public abstract ContextContainer getRequestContextContainer();

    public abstract ContextContainer getReplyContextContainer();

    public abstract long getCorrelationID();

    public abstract boolean isOneWay();
}
