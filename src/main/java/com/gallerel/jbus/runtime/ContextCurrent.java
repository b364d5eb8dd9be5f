package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ContextContainer;

/**
 * This abstract class models the ContextCurrent concept, giving access to
 * the request and reply context containers.
 */
public abstract class ContextCurrent {

    /**
     * Request contexts.
     * 
     * @return The request ContextContainer.
     */
    public abstract ContextContainer requestContexts();

    /**
     * Reply contexts.
     * 
     * @return The reply ContextContainer.
     */
    public abstract ContextContainer replyContexts();
}
