/*
 * Wraps a runtime handle for one dispatched request and answers each query with a native call on
 * that handle, so the Java object holds no copy of the request's data.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.ContextContainer;

/**
 * The runtime's information on one request being dispatched: its context containers,
 * correlation id and whether it is one-way.
 */
public class NativeDispatchInfo {

    private final long cppDispatchInfo;

    public NativeDispatchInfo(long cppDispatchInfo) {
        this.cppDispatchInfo = cppDispatchInfo;
    }

    /**
     * The raw handle, for passing back into other native calls.
     */
    public long getDispatchInfoPtr() {
        return cppDispatchInfo;
    }

    /**
     * Each call wraps the handle afresh, so two calls give distinct container objects that may
     * stand for the same runtime container.
     */
    public ContextContainer getIncomingContextContainer() {
        return new NativeContextContainer(getIncomingContextContainer(cppDispatchInfo));
    }

    public ContextContainer getOutgoingContextContainer() {
        return new NativeContextContainer(getOutgoingContextContainer(cppDispatchInfo));
    }

    public long getCorrelationID() {
        return getCorrelationID(cppDispatchInfo);
    }

    public boolean isOneWay() {
        return isOneWay(cppDispatchInfo);
    }

    private native long getIncomingContextContainer(long cppDispatchInfo);

    private native long getOutgoingContextContainer(long cppDispatchInfo);

    private native long getCorrelationID(long cppDispatchInfo);

    private native boolean isOneWay(long cppDispatchInfo);
}
