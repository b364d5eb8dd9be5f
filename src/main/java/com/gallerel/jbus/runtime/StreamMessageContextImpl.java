/*
 * Gives the message context stream access by storing the input and output streams as context
 * properties under two fixed keys. Each setter and its matching getter therefore share the same
 * entry.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.StreamMessageContext;
import com.gallerel.jbus.ntv.NativeDispatchInfo;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamMessageContextImpl extends IonaMessageContextImpl 
    implements StreamMessageContext {
    
    public StreamMessageContextImpl(ContextContainer req, ContextContainer resp) {
        super(req, resp);
    }

    public StreamMessageContextImpl(NativeDispatchInfo info) {
        super(info);
    }
    
    /**
     * The stored value is cast when read, so anything other than an InputStream placed under this
     * key fails with ClassCastException.
     */
    public InputStream getInputStream() {
        return (InputStream)getProperty(
            "StreamMessageContext.InputStream"
        );
    }

    public void setInputStream(InputStream stream) {
        setProperty(
            "StreamMessageContext.InputStream", stream
        );
    }
    
    public OutputStream getOutputStream() {
        return (OutputStream)getProperty(
            "StreamMessageContext.OutputStream"
        );
    }

    public void setOutputStream(OutputStream stream) {
        setProperty(
            "StreamMessageContext.OutputStream", stream
        );
    }
}
