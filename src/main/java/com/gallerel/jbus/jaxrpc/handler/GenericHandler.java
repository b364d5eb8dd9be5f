package com.gallerel.jbus.jaxrpc.handler;

import javax.xml.namespace.QName;

/**
 * An implementation of the JAX-RPC GenericHandler class that declares
 * no headers.
 */
public class GenericHandler extends javax.xml.rpc.handler.GenericHandler
{
    public QName[] getHeaders()
    {
        // Returns an empty array, never null, so callers can iterate directly.
        return new QName[0];
    }
}
