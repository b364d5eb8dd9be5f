package com.gallerel.jbus;

import java.io.InputStream;

import javax.xml.rpc.handler.MessageContext;

/**
 * An extensible callback interface to the bus which the transport uses for
 * dispatching requests.
 */
public interface TransportCallback 
{
    /**
     * Dispatch a new request to the bus. The bus will take no locks held by
     * the bus while the callback is in process.
     *
     * @param is input stream from which to read incoming message
     * @param msgCtx transport-specific data
     */
    void dispatch(InputStream is,final MessageContext msgCtx);
    
    /**
     * Allows the transport implementation to retrieve the current executing
     * context. 
     * @return the current context being managed by the infrastructure,
     * null if none.
     */
    MessageContext getCurrentContext();

    /**
     * Notify framework that transport has been activated.
     */
    void transportActivated();

    /**
     * Notify framework that transport has been deactivated.
     */
    void transportDeactivated();

    /**
     * Notify framework that transport failed to activate.
     */
    void transportActivationFailed(TransportException t);

    /**
     * Notify framework that transport has been shutdown.
     */
    void transportShutdownComplete();
}
