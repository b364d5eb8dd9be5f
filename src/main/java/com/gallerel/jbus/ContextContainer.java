package com.gallerel.jbus;

import javax.xml.namespace.QName;

/**
 * Provides a way to store custom context information within a container
 */
public abstract class ContextContainer {

    /* Retrieve a context from the container.
     * @param Qualified name of the context
     * @param whether default values are to be used
     * @return The context object
    */
    public abstract Object getContext(QName contextName,
                                      boolean useDefaults) throws ContextException;

    /* Store a context in the container.
     * @param Qualified name of the context
     * @param The context value
    */
    public abstract void setContext(QName contextName,
                                    Object contextValue) throws ContextException;
    /* Remove a context from the container.
     * @param Qualified name of the context
     * @return The context object removed or null if none exists
    */
    public abstract Object removeContext(QName contextName) throws ContextException;
}
