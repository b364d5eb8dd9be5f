/*
 * Wraps a client transport so that each call to it runs after Utils.setCurrentClassLoader has been
 * called with the wrapped transport. The loader that helper returns is put back as the thread's
 * context class loader once the call ends. Every method follows the same capture, delegate and
 * restore steps, and no state is kept beyond the wrapped transport.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ClientTransport;
import com.gallerel.jbus.TransportException;
import com.gallerel.jbus.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;

public class DelegatingClientTransport implements ClientTransport {
    /**
     * Set once in the constructor, and every call is forwarded to it.
     */
    private final ClientTransport transport;    
    
    public DelegatingClientTransport(ClientTransport transport) {
        this.transport = transport;
    }

    public void initialize(String location, javax.xml.namespace.QName portType, String portName)
        throws TransportException {
        // The loader to restore is captured before delegating. Restoring happens in finally, so an
        // exception from the delegate still puts the original loader back.
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            this.transport.initialize(location, portType, portName);
        } finally {
            // A null result means there is nothing to restore, so the thread's context loader is
            // left as the helper set it.
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public void connect() throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            this.transport.connect();
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public void disconnect() throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            this.transport.disconnect();
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public OutputStream getOutputStream(javax.xml.rpc.handler.MessageContext context)
        throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            // The restore runs after the return value is computed but before the caller receives
            // it.
            return this.transport.getOutputStream(context);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public InputStream invoke(OutputStream outputStream, javax.xml.rpc.handler.MessageContext context)
        throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            // The returned stream comes straight from the delegate, so the caller reads it after
            // the original loader has been restored.
            return this.transport.invoke(outputStream, context);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public void invokeOneway(OutputStream outputStream, javax.xml.rpc.handler.MessageContext context)
        throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            // The same wrapping applies to one-way sends, which return nothing.
            this.transport.invokeOneway(outputStream, context);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }
}
