package com.gallerel.jbus;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A type of IonaMessageContext for use with message streaming
 * endpoints.
 */
public interface StreamMessageContext extends IonaMessageContext
{
    /**
     * Case-sensitive property name used to access an InputStream
     * in a message context map.
     */
    static String INPUT_STREAM_PROPERTY =
        "StreamMessageContext.InputStream";

    /**
     * Case-sensitive property name used to access an OutputStream
     * in a message context map.
     */
    static String OUTPUT_STREAM_PROPERTY =
        "StreamMessageContext.OutputStream";

    /** 
     * @return the current message being processed. It will
     * be up to a transport implementation to obtain
     * the transport specific message stream from this
     * context.
     */
    InputStream getInputStream();

    /**
     * Sets input stream on context.
     */
    void setInputStream(InputStream is);

    /** 
     * @return the output stream inside this context.
     * This will be the stream from the transport.
     */
    OutputStream getOutputStream();

    /**
     * Sets output stream on context. This will be used by the
     * JAXRPC encoder, however a transport implementation may
     * wish to re-set this in order to preserve the ability to
     * call getOutputStream().
     *
     */
    void setOutputStream(OutputStream os);
}
