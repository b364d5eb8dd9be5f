package com.gallerel.jbus;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

/**
 * Bus context manipulation for Message Context retrieval and registration.
 *
 */

public abstract class ContextRegistry {

    /* Retrieve the current active MessageContext for this thread.
     *
     * @return The active message context for this thread.
    */
    public abstract MessageContext getCurrent();

    /**
     * Method retrieves the ContextContainer holding configuration contexts for the given service and endpoint.
     */
    public abstract ContextContainer getConfigurationContext(QName targetService,
                                                             String endpointName,
                                                             boolean isOutbound);

    /**
     * Invoked to register a custom context with its type name.
    */
    public abstract void registerContext(QName contextName,
                                         QName typeName,
                                         boolean retrieveType) throws ContextException;

    /**
     * Invoked to register a custom context with its type name and context type.
     *
     * @see ContextType
    */
    public abstract void registerContext(QName contextName,
                                         QName typeName,
                                         int contextType,
                                         boolean retrieveType) throws ContextException;

    /**
     * Invoked to register a custom context with its type name and start element name.
    */
    public abstract void registerContext(QName contextName,
                                         QName typeName,
                                         QName startNameElement,
                                         String indexStr) throws ContextException;

    /* Invoked to register a custom context with its type name and a mask.
    */
    public abstract void registerContext(QName contextName,
                                         QName typeName,
                                         Long mask) throws ContextException;

    /* Indicates whether specified context is registered/present.
     *
     * @param the qualified context name.
     * @return true if registered/present or false if otherwise
    */
    public abstract boolean isRegistered(QName contextName);
}
