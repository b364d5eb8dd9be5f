package com.gallerel.jbus.ntv;

import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.ContextException;
import com.gallerel.jbus.ContextRegistry;
import com.gallerel.jbus.runtime.ContextCurrent;
import com.gallerel.jbus.runtime.IonaCurrentMessageContext;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

/**
 * The context registry of a native bus. The current contexts of a thread are those of the
 * request it is dispatching, else the thread's own: what a client thread sets in its request
 * contexts goes with the requests it makes, and the reply contexts of its last reply come back
 * into its reply contexts.
 */
public class NativeContextRegistry extends ContextRegistry {

    /** Name of the non-schema context holding the properties map of a message context. */
    public static final QName MESSAGE_CONTEXT_PROPERTIES =
        new QName("http://schemas.gallerel.com/bus", "MessageContextProperties");

    private final long cppRegistry;

    public NativeContextRegistry(long cppRegistry) {
        this.cppRegistry = cppRegistry;
    }

    public ContextCurrent getContextCurrent() {
        final long[] containers = getContextCurrent(cppRegistry);
        return new ContextCurrent() {
            public ContextContainer requestContexts() {
                return new NativeContextContainer(containers[0]);
            }

            public ContextContainer replyContexts() {
                return new NativeContextContainer(containers[1]);
            }
        };
    }

    public MessageContext getCurrent() {
        return new IonaCurrentMessageContext(getContextCurrent());
    }

    public ContextContainer getConfigurationContext(QName targetService, String endpointName,
                                                    boolean isOutbound) {
        return new NativeContextContainer(
            getConfigurationContext(cppRegistry, targetService, endpointName, isOutbound));
    }

    public boolean registerNonSchemaContext(QName name) throws ContextException {
        return registerNonSchemaContext(cppRegistry, name);
    }

    public void registerContext(QName contextName, QName typeName, boolean retrieveType)
        throws ContextException {
        registerContext(cppRegistry, contextName, typeName);
    }

    public void registerContext(QName contextName, QName typeName, int contextType,
                                boolean retrieveType) throws ContextException {
        registerContext(cppRegistry, contextName, typeName);
    }

    public void registerContext(QName contextName, QName typeName, QName startNameElement,
                                String indexStr) throws ContextException {
        registerContext(cppRegistry, contextName, typeName);
    }

    public void registerContext(QName contextName, QName typeName, Long mask)
        throws ContextException {
        registerContext(cppRegistry, contextName, typeName);
    }

    public boolean isRegistered(QName contextName) {
        return isRegistered(cppRegistry, contextName);
    }

    /** Returns the handles of the calling thread's request and reply containers. */
    private native long[] getContextCurrent(long cppRegistry);

    private native long getConfigurationContext(long cppRegistry, QName targetService,
                                                String endpointName, boolean isOutbound);

    private native boolean registerNonSchemaContext(long cppRegistry, QName name)
        throws ContextException;

    private native void registerContext(long cppRegistry, QName contextName, QName typeName)
        throws ContextException;

    private native boolean isRegistered(long cppRegistry, QName contextName);
}
