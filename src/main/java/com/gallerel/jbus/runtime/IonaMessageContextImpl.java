/*
 * Message context over fixed request and reply containers. The containers come directly from the
 * caller, from a NativeDispatchInfo, or from a ServerOperation. The correlation ID and one-way
 * flag are read from the dispatch info first, then the server operation, and finally the fields
 * set by the four-argument constructor. Each constructor assigns both containers before calling
 * initContextProperties.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.ntv.NativeDispatchInfo;

public class IonaMessageContextImpl extends IonaMessageContextBase {
    private final ContextContainer requestContainer;
    private final ContextContainer replyContainer;
    /**
     * At most one of dispatchInfo and svrOp is set, depending on the constructor used.
     */
    private NativeDispatchInfo dispatchInfo = null;
    private boolean isOneWay = false;
    private long correlationID;
    private ServerOperation svrOp = null;
    /**
     * Holds 0 until setMode is called, and 0 is CLIENT_REQUEST_MODE in the base.
     */
    private int mode;
    
    public IonaMessageContextImpl(ContextContainer reqCntr, ContextContainer repCntr) {
        this.requestContainer = reqCntr;
        this.replyContainer = repCntr;
        initContextProperties();
    }
    
    public IonaMessageContextImpl(NativeDispatchInfo di) {
        this.dispatchInfo = di;
        // Incoming and outgoing containers act as request and reply.
        this.requestContainer = dispatchInfo.getIncomingContextContainer();
        this.replyContainer = dispatchInfo.getOutgoingContextContainer();
        initContextProperties();
    }

    public IonaMessageContextImpl(ServerOperation so) {
        this.svrOp = so;
        this.requestContainer = svrOp.getRequestContextContainer();
        this.replyContainer = svrOp.getReplyContextContainer();
        initContextProperties();
    }
    
    public IonaMessageContextImpl(ContextContainer reqCntr, ContextContainer repCntr,
                                  boolean isOneWay, long correlationID) {
        this.requestContainer = reqCntr;
        this.replyContainer = repCntr;
        this.isOneWay = isOneWay;
        this.correlationID = correlationID;
        // The containers are assigned first because initContextProperties reads the request
        // container.
        initContextProperties();
    }

    public long getCorrelationID() {
        // For example, a context built with the two-argument container constructor has neither
        // source set, so this returns the field's default of 0.
        if (dispatchInfo != null) {
            return dispatchInfo.getCorrelationID();
        } else if (svrOp != null) {
            return svrOp.getCorrelationID();
        } else {
            return correlationID;
        }
    }

    public boolean isOneWay() {
        // Follows the same precedence as getCorrelationID, and falls back to false unless the
        // four-argument constructor set it.
        if (dispatchInfo != null) {
            return dispatchInfo.isOneWay();
        } else if (svrOp != null) {
            return svrOp.isOneWay();
        } else {
            return isOneWay;
        }
    }

    public ContextContainer getRequestContainer() {
        return requestContainer;
    }

    public ContextContainer getReplyContainer() {
        return replyContainer;
    }
    
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void update() {
    }
    
    /**
     * Null unless the NativeDispatchInfo constructor was used.
     */
    public NativeDispatchInfo getDispatchInfo() {
        return dispatchInfo;
    }
}
