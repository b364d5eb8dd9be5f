/*
 * Adapts a JAX-RPC Handler into a native client-side interceptor. For each invocation,
 * interceptInvoke wraps the native buffers and context containers in streams and a message
 * context, then runs handleRequest. If the handler lets the request proceed, the call is passed
 * down the native chain through nextInterceptor; either way, handleResponse then runs over the
 * output buffer. Any bytes the handler changed are copied back into that native buffer. Each
 * handler call runs under the handler's class loader, and the previous loader is put back
 * afterwards.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.misc.InputStreamHelper;
import com.gallerel.jbus.Bus;
import com.gallerel.jbus.runtime.IonaMessageContextBase;
import com.gallerel.jbus.runtime.IonaSOAPMessageContextImpl;
import com.gallerel.jbus.runtime.StreamMessageContextImpl;
import com.gallerel.jbus.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.rpc.handler.Handler;

public class NativeClientMessageInterceptor {

    final Bus bus;
    final Handler handler;
    /**
     * Chooses whether the message context built per call is the SOAP variant or the plain stream
     * variant.
     */
    final boolean isSoap;
    
    NativeClientMessageInterceptor(Bus bus, Handler handler,
                                   boolean isSoap) {
        this.bus = bus;
        this.handler = handler;
        this.isSoap = isSoap;
    }
    
    /**
     * The old loader is restored only when a non-null one was returned, so the handler's loader
     * stays set if there was none before.
     */
    public void destroy() {
        ClassLoader old = Utils.setCurrentClassLoader(handler);
        try {
            handler.destroy();
        } finally {
            if (old != null) {
                Thread.currentThread().setContextClassLoader(old);
            }
        }
    } 
    
    
    /**
     * The same outBufPtr serves twice: first as the request's output buffer and then as the
     * response's input, so the response phase sees whatever the request phase or later
     * interceptors wrote there.
     */
    public void interceptInvoke(long inBufPtr, 
                                long outBufPtr,
                                long inCtxPtr,
                                long outCtxPtr,
                                long[] inContextRegistryPtr)
        throws Exception {

        // The caller's loader, put back once the response is handled.
        final ClassLoader callerLoader = Utils.setCurrentClassLoader(this);

        NativeContextContainer inCtxContainer = new NativeContextContainer(inCtxPtr);
        NativeContextContainer outCtxContainer = new NativeContextContainer(outCtxPtr);
        NativeBufferInputStream inputStream = new NativeBufferInputStream(inBufPtr);
        NativeBufferOutputStream outputStream = new NativeBufferOutputStream(outBufPtr);

        StreamMessageContextImpl smctx = null;
        if (isSoap) {
            smctx = new IonaSOAPMessageContextImpl(inCtxContainer, outCtxContainer);
        } else {
            smctx = new StreamMessageContextImpl(inCtxContainer, outCtxContainer);
        }
        smctx.setInputStream(inputStream);
        smctx.setOutputStream(outputStream);

        // This switch is separate from the one at entry because the handler's loader may differ
        // from this class's loader.
        ClassLoader old = Utils.setCurrentClassLoader(handler);
        smctx.setMode(IonaMessageContextBase.CLIENT_REQUEST_MODE);
        boolean proceed = false;
        try {
            proceed = handler.handleRequest(smctx);
        } finally {
            if (old != null) {
                Thread.currentThread().setContextClassLoader(old);
            }
        }

        /*
         * If the handler lets the request proceed, pass the (possibly
         * replaced) streams on to the next interceptor; otherwise flush
         * anything the handler wrote into the native output buffer.
         */
        if (proceed) {
            smctx.update();
            
            InputStream   tmpIs  = smctx.getInputStream();
            OutputStream  tmpOs  = smctx.getOutputStream();
            
            byte[] tmpBytes = null;
            // Request bytes are materialized only if the handler swapped the input stream or read
            // from the native one. Otherwise null is passed, and the native side keeps using its
            // own buffer unchanged.
            if ((inputStream != tmpIs) || (inputStream.position() != 0)) {
                tmpBytes = InputStreamHelper.streamToByteArray(tmpIs);
            }
            // A null response stream tells the native side to write directly into the output
            // buffer. The returned position is then recorded on outputStream so it reflects that
            // write.
            if ((tmpOs == outputStream) && (outputStream.position() == 0)) {
                tmpOs = null;
            }
            
            int position = nextInterceptor(tmpBytes, tmpOs, inContextRegistryPtr);

            if (tmpOs == null) {
                // OutputStream is already updated
                outputStream.setPosition(position);
            }
        } else {
            // When the handler stops the request, anything it wrote into the original native
            // output stream is flushed so it becomes the response.
            if (smctx.getOutputStream() == outputStream) {
                if (outputStream.position() != 0) {
                    outputStream.flush();
                }
            }
        }
        
        //Response processing reads from the output buffer
        NativeBufferInputStream respInStream = 
            new NativeBufferInputStream(outBufPtr);
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        smctx.setInputStream(respInStream);
        smctx.setOutputStream(outs);

        old = Utils.setCurrentClassLoader(handler);
        smctx.setMode(IonaMessageContextBase.CLIENT_RESPONSE_MODE);
        try {
            handler.handleResponse(smctx);
        } finally {
            if (old != null) {
                Thread.currentThread().setContextClassLoader(old);
            }
        }
        /*
         * Once a message the handler changed is saved into the context, if
         * the handler did not touch the response streams, leave the
         * buffer as it is; otherwise write the handler's result back into
         * the native output buffer.
         */
        smctx.update();
        // If the response streams are untouched (same objects, nothing read, nothing written), the
        // buffer is left exactly as the chain produced it.
        if ((smctx.getInputStream() == respInStream) &&
            (respInStream.position() == 0) &&
            (smctx.getOutputStream() == outs) && (outs.size() == 0)) {
        } else {
            InputStream tmpIs = smctx.getInputStream();
            byte[] tmpBytes = InputStreamHelper.streamToByteArray(tmpIs);
            NativeBufferOutputStream bufoutput = 
                            new NativeBufferOutputStream(outBufPtr);
            // If only the input was replaced, its bytes go straight into the buffer. Otherwise
            // they are written through the handler's output stream, and whatever accumulated in
            // outs is then copied into the buffer.
            if ((smctx.getOutputStream() == outs) && (outs.size() == 0)) {
                bufoutput.write(tmpBytes);
                bufoutput.flush();
            } else {
                smctx.getOutputStream().write(tmpBytes);
                smctx.getOutputStream().flush();
                outs.writeTo(bufoutput);
                bufoutput.flush();            
            }
        }
        // Puts back the loader that was current when interceptInvoke was entered.
        Thread.currentThread().setContextClassLoader(callerLoader);
    }
    
    private native int nextInterceptor(byte[] request,
                                       OutputStream response,
                                       long[] inContextRegistryPtr)
        throws Exception;

}
