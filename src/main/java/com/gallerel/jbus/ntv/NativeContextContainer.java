package com.gallerel.jbus.ntv;

import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.ContextException;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A context container of the runtime. Several wrappers may stand for the same container: its
 * contents live in the runtime.
 */
public class NativeContextContainer extends ContextContainer {

    private final long cppContainer;

    public NativeContextContainer(long cppContainer) {
        this.cppContainer = cppContainer;
    }

    /**
     * With useDefaults, a registered context that holds no value gets a new instance of its type.
     */
    public Object getContext(QName contextName, boolean useDefaults) throws ContextException {
        return getContext(cppContainer, contextName, useDefaults);
    }

    public void setContext(QName contextName, Object contextValue) throws ContextException {
        setContext(cppContainer, contextName, contextValue);
    }

    public Object removeContext(QName contextName) throws ContextException {
        return removeContext(cppContainer, contextName);
    }

    /**
     * Non-schema contexts hold plain Java objects, such as the properties map of a message
     * context, under a name registered with NativeContextRegistry.registerNonSchemaContext.
     */
    public Object getNonSchemaContext(QName contextName) {
        return getNonSchemaContext(cppContainer, contextName);
    }

    public boolean setNonSchemaContext(QName contextName, Map value) {
        return setNonSchemaContext(cppContainer, contextName, value);
    }

    public void removeNonSchemaContext(QName contextName) {
        removeNonSchemaContext(cppContainer, contextName);
    }

    private native Object getContext(long cppContainer, QName contextName, boolean useDefaults)
        throws ContextException;

    private native void setContext(long cppContainer, QName contextName, Object contextValue)
        throws ContextException;

    private native Object removeContext(long cppContainer, QName contextName)
        throws ContextException;

    private native Object getNonSchemaContext(long cppContainer, QName contextName);

    private native boolean setNonSchemaContext(long cppContainer, QName contextName, Object value);

    private native void removeNonSchemaContext(long cppContainer, QName contextName);
}
