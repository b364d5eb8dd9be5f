package com.gallerel.jbus;

/**
 * The bus queries a server transport's threading needs here. When
 * getRequiresConcurrentDispatchPolicy returns true, another message must be dispatched without
 * waiting for the current one, or the transport can deadlock.
 */
public interface ServerTransportPolicies
{
    /**
     * @return the requested thread resources model for this transport.
     * In addition to describing the transport's resource requirements,
     * policy can also be used to identify hooks for callbacks which will
     * at some point need to be provided by the framework.
     *
     * Single point query means the transport implementation is free to request
     * callbacks and set policies outside of this interface.
     */
    ServerTransportThreadingResourcesPolicy getThreadingResourcesPolicy();
    
    /**
     * @return a ThreadingModel appropriate for the generated 
     * MessagingPortImpl.
     * This will either be ThreadingModel.MULTI_THREADED,
     * ThreadingModel.SINGLE_THREADED, or ThreadingModel.NOT_REQUIRED.
     */
    ThreadingModel getMessagingPortThreadingPolicy();

    /**
     * @return is this transport stalled on interactions with a message
     * and will another message be dispatched while waiting for it?
     * Returns true if an attempt to dispatch another message could lead
     * to deadlock.
     */
    boolean getRequiresConcurrentDispatchPolicy();

}
