/*
 * Message context whose request and reply containers come from a ContextCurrent. It has no
 * correlation ID, and its one-way flag is false unless it is given to the constructor.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ContextContainer;

/**
 * IonaMessageContext for use in implementing the current implementation.
 *
 */
public class IonaCurrentMessageContext extends IonaMessageContextBase {
    private final ContextCurrent current;
    private boolean oneway = false;

    public IonaCurrentMessageContext(ContextCurrent cur) {
        // Must be set before initContextProperties, which reads the request container through
        // current.
        this.current = cur;
        initContextProperties();
    }

    public IonaCurrentMessageContext(ContextCurrent cur, boolean oneway) {
        this.current = cur;
        this.oneway = oneway;
        initContextProperties();
    }
    
    public ContextContainer getRequestContainer() {
        return this.current.requestContexts();
    }
    public ContextContainer getReplyContainer() {
        return this.current.replyContexts();
    }
    public long getCorrelationID() {
        // A fixed -1 stands for no correlation ID.
        return -1;
    }
    public boolean isOneWay() {
        return oneway;
    }
    
}
