/*
 * Wraps a server transport so that each lifecycle and dispatch call runs after
 * Utils.setCurrentClassLoader has been called with the wrapped transport. The returned loader is
 * restored in a finally block when it is non-null. Calls pass through in whatever order the caller
 * makes them, and the class keeps no state beyond the transport.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ServerTransport;
import com.gallerel.jbus.TransportException;
import com.gallerel.jbus.util.Utils;

import java.io.OutputStream;

public class DelegatingServerTransport implements ServerTransport {

    /**
     * The only state; it is final, so one wrapper always targets the same transport.
     */
    private final ServerTransport transport;
    
    public DelegatingServerTransport(ServerTransport transport) {
        this.transport = transport;
    }

    public void activate(String location, javax.xml.namespace.QName portType, String portName,
        com.gallerel.jbus.TransportCallback callback, com.gallerel.jbus.WorkQueue workQueue)
        throws TransportException {
        // Captured before activation so the loader is restored even when activation throws.
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            // The callback and work queue are passed as given, so any calls the transport makes on
            // them do not go through this wrapper.
            this.transport.activate(location, portType, portName, callback, workQueue);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    /**
     * The switched loader stays in place for the whole time run executes, however long that is.
     */
    public void run() throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            this.transport.run();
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
            // The stream is the delegate's own; writes to it happen after the loader has been
            // restored.
            return this.transport.getOutputStream(context);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public void postDispatch(OutputStream outputStream, javax.xml.rpc.handler.MessageContext context)
        throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            // Receives the caller's stream unchanged.
            this.transport.postDispatch(outputStream, context);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public void deactivate() throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            this.transport.deactivate();
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public void shutdown() throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.transport);
        try {
            // The restore still happens if shutdown throws.
            this.transport.shutdown();
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }
}
