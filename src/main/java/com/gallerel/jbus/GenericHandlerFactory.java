package com.gallerel.jbus;

import javax.xml.rpc.handler.HandlerInfo;

/**
 * Basic implementation providing default handler
 * factory implementation.
 */
public class GenericHandlerFactory implements HandlerFactory {

    /**
     * The name of this GenericHandlerFactory.
     */
    protected String name;

    /**
     * Creates a factory with an empty name.
     */
    public GenericHandlerFactory() {
        // set the default name
        name = new String("");
    }

    /**
     * Stores the name as given; a null here is returned unchanged by getName.
     */
    public GenericHandlerFactory(String name) {
        this.name = name; // set the name
    }

    /**
     * The client message handler.
     *
     * @param messageInfo Any information passed from the wsdl.
     */
    @Override
    public HandlerInfo getClientMessageHandler(HandlerInfo messageInfo) {
        // This and the other three handler getters all return null. A subclass must override a
        // getter for it to supply a handler.
        return null;
    }

    /**
     * The client request handler.
     *
     * @param requestInfo Any information passed from the wsdl.
     */
    @Override
    public HandlerInfo getClientRequestHandler(HandlerInfo requestInfo) {
        return null;
    }

    /**
     * The name of this HandlerFactory.
     */
    @Override
    public String getName() {
        // Empty, never null, when the no-argument constructor was used.
        return name;
    }

    /**
     * The server message handler.
     *
     * @param messageInfo Any information passed from the wsdl.
     */
    @Override
    public HandlerInfo getServerMessageHandler(HandlerInfo messageInfo) {
        return null;
    }

    /**
     * The server request handler.
     *
     * @param requestInfo Any information passed from the wsdl.
     */
    @Override
    public HandlerInfo getServerRequestHandler(HandlerInfo requestInfo) {
        return null;
    }
}
