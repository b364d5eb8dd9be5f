package com.gallerel.jbus;

import java.io.OutputStream;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

/**
 * Interface which must be implemented by transport implementations supporting
 * Java endpoints.
 */
public interface ServerTransport
{
    /**
     * Activate the transport for an endpoint so that it is capable of
     * accepting requests.
     *
     * @param busID the id of the bus which has created this transport
     * @param address transport endpoint address to activate
     * @param callback transport callback object for communication with
     *                     Java bus framework
     */
    void activate(String address,
                  QName port, 
                  String busID,
                  TransportCallback callback,
                  WorkQueue workQueue)
        throws TransportException;

    /**
     * Receive requests and dispatch them through callback.
     * If the transport minted a new thread within which to execute this
     * run, the new thread should be daemonic. This method's implementation
     * will be fork'd from the bus framework if it uses a THREADING policy.
     */
    void run()
        throws TransportException; 
    
    /**
     * @return the output stream corresponding to the current invocation.
     */
    OutputStream getOutputStream(MessageContext msgCtx)
        throws TransportException;

    /**
     * Perform any final transport specific housekeeping before invocation
     * is complete. Along with getOutputStream this API represents all
     * that is posisble to do in the presence of Java's strong typing.
     */
    void postDispatch(OutputStream os, MessageContext msgCtx)
        throws TransportException;

    /**
     * Deactivate the transport so that new requests are no longer accepted.
     * After this request has been processed, the transport will stop
     * sending requests to the bus framework.
     */
    void deactivate()
        throws TransportException;

    /**
     * Shutdown the transport. Upon return the transport will stop any threads
     * it has spun off and release any known resources it is holding on to.
     */
    void shutdown()
        throws TransportException;
}
