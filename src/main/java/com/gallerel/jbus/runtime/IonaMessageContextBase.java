/*
 * Base for message contexts that keeps a property map inside the request container, so contexts
 * sharing that container share the properties. Subclasses supply the request and reply containers,
 * and their constructors call initContextProperties once those containers are readable. The init
 * step reuses an existing map or creates and stores one, and cleanUp later clears and removes only
 * a map this instance created. The request and reply context methods forward to the containers,
 * defaulting useDefault to false.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.ContextException;
import com.gallerel.jbus.IonaMessageContext;
import com.gallerel.jbus.ntv.NativeContextContainer;
import com.gallerel.jbus.ntv.NativeContextRegistry;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public abstract class IonaMessageContextBase implements IonaMessageContext {
    /**
     * Four distinct mode codes, 0 to 3, for client and server request and response.
     */
    public static final int CLIENT_REQUEST_MODE = 0;
    public static final int CLIENT_RESPONSE_MODE = 1;
    public static final int SERVER_REQUEST_MODE = 2;
    public static final int SERVER_RESPONSE_MODE = 3;
    
    public static final String MESSAGE_CONTEXT_WCD  = "MESSAGE_CONTEXT_WCD";
    public static final String MESSAGE_CONTEXT_WMD  = "MESSAGE_CONTEXT_WMD";
    public static final String MESSAGE_CONTEXT_METHOD = "MESSAGE_CONTEXT_METHOD";

    /**
     * True only when this instance created the map and stored it successfully, which makes this
     * instance the one responsible for removing it in cleanUp.
     */
    protected boolean isContextMapCreated = false;
    /**
     * Stays null until initContextProperties has run. It also stays null if the request container
     * is null or the lookup throws, and then every property method throws NullPointerException.
     */
    private Map ctxProps = null;

    public void setProperty(String name, Object value) {
        // Writes go into the map held by the request container, so other contexts over the same
        // container see them.
        getContextProperties().put(name, value);
    }

    public Object getProperty(String name) {
        return getContextProperties().get(name);
    }

    public void removeProperty(String name) {
        getContextProperties().remove(name);
    }
    
    public boolean containsProperty(String name) {
        return getContextProperties().containsKey(name);
    }

    public Iterator getPropertyNames() {
        // The iterator is over the live key set of the shared map.
        return getContextProperties().keySet().iterator();
    }

    public abstract ContextContainer getRequestContainer();
    public abstract ContextContainer getReplyContainer();
    public abstract long getCorrelationID();
    public abstract boolean isOneWay();
    
    public Object getRequestContext(QName propertyName) throws ContextException {
        // Without the flag, the container is asked with useDefault false.
        return getRequestContainer().getContext(propertyName, false);
    }

    public Object getRequestContext(QName propertyName, boolean useDefault) throws ContextException {
        return getRequestContainer().getContext(propertyName, useDefault);
    }

    public void setRequestContext(QName propertyName, Object propertyValue) throws ContextException {
        getRequestContainer().setContext(propertyName, propertyValue);
    }

    public Object getReplyContext(QName propertyName) throws ContextException {
        return getReplyContainer().getContext(propertyName, false);
    }
    public Object getReplyContext(QName propertyName, boolean useDefault) throws ContextException {
        return getReplyContainer().getContext(propertyName, useDefault);
    }
    public void setReplyContext(QName propertyName, Object propertyValue) throws ContextException {
        getReplyContainer().setContext(propertyName, propertyValue);
    }
    public Object removeRequestContext(QName propertyName) throws ContextException {
        return getRequestContainer().removeContext(propertyName);
    }

    public Object removeReplyContext(QName propertyName) throws ContextException {
        return getReplyContainer().removeContext(propertyName);
    }
    
    protected Map getContextProperties() {
        return ctxProps;
    }

    protected void initContextProperties() {
        try {
            // The request container must be a NativeContextContainer. Otherwise the
            // ClassCastException is caught below and only logged, leaving the map null.
            NativeContextContainer reqContainer = (NativeContextContainer)getRequestContainer();
            if (reqContainer != null) {
                // An existing map is reused, and then this instance does not become its owner.
                ctxProps = (Map) reqContainer.getNonSchemaContext(NativeContextRegistry.MESSAGE_CONTEXT_PROPERTIES);
                if (ctxProps == null) {
                    ctxProps = new HashMap<String, Object>();
                    // The new map is used locally even if storing it fails, but then the flag
                    // stays false.
                    boolean status = reqContainer.setNonSchemaContext(NativeContextRegistry.MESSAGE_CONTEXT_PROPERTIES, ctxProps);
                    if (!status) {
                        JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, "Failed to set MessageContext properties map inside of request container.");
                    } else {
                        isContextMapCreated = true;
                    }
                }                
            }
        } catch (Exception ex) {
            // Any failure is logged rather than thrown, so construction of the subclass continues.
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, ex);
        }
    }

    public void cleanUp() {
        // Contexts that only reused a map leave it untouched, so the creator alone ends its life.
        if (isContextMapCreated) {
            NativeContextContainer reqContainer = (NativeContextContainer)getRequestContainer();
            // Cleared before removal so that any context still holding this map reference sees it
            // empty.
            ctxProps.clear();
            try {
                reqContainer.removeNonSchemaContext(NativeContextRegistry.MESSAGE_CONTEXT_PROPERTIES);
            } catch (Exception e) {
                // A failed removal is logged and does not propagate.
                JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, e.getMessage());
            }            
        }
    }
}
