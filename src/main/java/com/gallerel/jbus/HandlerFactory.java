package com.gallerel.jbus;

import javax.xml.rpc.handler.HandlerInfo;

/**
 * This interface defines the methods whose
 * implementation would return specific Handler(s) for
 * the given block.
 */

public interface HandlerFactory {

    /**
     * The name of this HandlerFactory.
     */
    public String getName();

    /**
     * The client message handler.
     *
     * @param messageInfo Any information passed from the wsdl.
     */
    public HandlerInfo getClientMessageHandler(HandlerInfo messageInfo);

    /**
     * The client request handler.
     *
     * @param requestInfo Any information passed from the wsdl.
     */
    public HandlerInfo getClientRequestHandler(HandlerInfo requestInfo);

    /**
     * The server message handler.
     *
     * @param messageInfo Any information passed from the wsdl.
     */
    public HandlerInfo getServerMessageHandler(HandlerInfo messageInfo);

    /**
     * The server request handler.
     *
     * @param requestInfo Any information passed from the wsdl.
     */
    public HandlerInfo getServerRequestHandler(HandlerInfo requestInfo);
}
