package com.gallerel.jbus;

import javax.xml.rpc.handler.MessageContext;

/**
 * @use utility class to store the bus & context in the
 * local per thread basis
 */

public final class DispatchLocals {

    /**
     * currentMessageContext maintains the context
     */
    static ThreadLocal currentMessageContext = new ThreadLocal();
    /**
     * currentBus maintains the bus on a per-thread basis
     */
    static ThreadLocal currentBus = new ThreadLocal();

    private DispatchLocals() {
    }

    /**
     *
     * sets the current message context
     */
    public static void setCurrentMessageContext(MessageContext ctx) {
        // Bound to the calling thread only; other threads see null until they set their own. The
        // value stays until set again, and null clears it.
        currentMessageContext.set(ctx);
    }

    /**
     *
     * gets the current message context
     */

    public static MessageContext getCurrentMessageContext() {
        return (MessageContext) currentMessageContext.get();
    }

    /**
     *
     * sets the current Bus instance
     */

    public static void setCurrentBus(Bus bus) {
        // Per-thread like the message context; it stays bound until replaced or set to null.
        currentBus.set(bus);
    }

    /**
     *
     * gets the current Bus instance
     */

    public static Bus getCurrentBus() {
        return (Bus) currentBus.get();
    }
}
