/*
 * Wraps a transport factory so that each call runs with Utils.setCurrentClassLoader applied to the
 * factory, restoring the returned loader afterwards. Transports it creates come back wrapped, so
 * their own calls also switch loaders. A server transport is checked for
 * TransactionalServerTransport and wrapped in the matching subclass, which keeps that interface
 * visible to callers.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ClientTransport;
import com.gallerel.jbus.ServerTransport;
import com.gallerel.jbus.ServerTransportPolicies;
import com.gallerel.jbus.ThreadingModel;
import com.gallerel.jbus.TransactionalServerTransport;
import com.gallerel.jbus.TransportException;
import com.gallerel.jbus.TransportFactory;
import com.gallerel.jbus.util.Utils;

public class DelegatingTransportFactory implements TransportFactory {

    /**
     * Every factory method delegates here.
     */
    private final TransportFactory factory;
    
    public DelegatingTransportFactory(TransportFactory factory) {
        this.factory = factory;
    }

    public ClientTransport createClientTransport() throws TransportException {
        // The factory's loader is in place while the transport is created and wrapped.
        ClassLoader orig = Utils.setCurrentClassLoader(this.factory);
        try {
            ClientTransport transport = this.factory.createClientTransport();
            // Each created client transport is wrapped in a new DelegatingClientTransport.
            return new DelegatingClientTransport(transport);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public void destroyClientTransport(ClientTransport transport) throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.factory);
        try {
            // The argument is passed through as given. No unwrapping is done, so if a caller hands
            // back the wrapper from createClientTransport, the wrapper is what the delegate
            // receives.
            this.factory.destroyClientTransport(transport);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public ThreadingModel getClientThreadingModel() {
        ClassLoader orig = Utils.setCurrentClassLoader(this.factory);
        try {
            // Even simple getters are wrapped, so the delegate's code always runs with the
            // switched loader.
            return this.factory.getClientThreadingModel();
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public ServerTransport createServerTransport() throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.factory);
        try {
            ServerTransport transport = this.factory.createServerTransport();
            // This check must come before the plain wrap. For example, a transport implementing
            // TransactionalServerTransport becomes a DelegatingTransactionalServerTransport and
            // still passes instanceof TransactionalServerTransport, whereas a plain
            // DelegatingServerTransport would not.
            if (transport instanceof TransactionalServerTransport) {
                return new DelegatingTransactionalServerTransport(
                    (TransactionalServerTransport) transport);
            }
            return new DelegatingServerTransport(transport);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public void destroyServerTransport(ServerTransport transport) throws TransportException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.factory);
        try {
            // As with client transports, the given object is passed through without unwrapping.
            this.factory.destroyServerTransport(transport);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public ServerTransportPolicies getServerTransportPolicies() {
        ClassLoader orig = Utils.setCurrentClassLoader(this.factory);
        try {
            return this.factory.getServerTransportPolicies();
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

}
