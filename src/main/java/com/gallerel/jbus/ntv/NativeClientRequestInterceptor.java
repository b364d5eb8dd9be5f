package com.gallerel.jbus.ntv;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.runtime.IonaMessageContextBase;
import com.gallerel.jbus.runtime.IonaMessageContextImpl;
import com.gallerel.jbus.util.Utils;

import javax.xml.rpc.handler.Handler;

/**
 * Runs a JAX-RPC handler around a native client call: on the request parts before the request is
 * written, on the reply parts after the reply is read, and on a fault.
 */
public class NativeClientRequestInterceptor extends NativeRequestInterceptor
{
    public NativeClientRequestInterceptor(Bus b, Handler h)
    {
        super(b, h);
    }

    /**
     * Request part values are exposed as "client.request.values" and written back after the
     * handler; only a true result calls the next interceptor, or at the end the call. Then the
     * reply part values go the same way under "client.response.values": a handler that stopped
     * the request answers the call with the values it leaves there.
     */
    void interceptInvoke(long inCtxPtr, long outCtxPtr, long[] inParts, int[] inTypes,
                         long[] outParts, int[] outTypes, long[] callbacks) throws Exception
    {
        IonaMessageContextImpl messageContext = new IonaMessageContextImpl(
            new NativeContextContainer(inCtxPtr), new NativeContextContainer(outCtxPtr));
        ClassLoader old = Utils.setCurrentClassLoader(handler);
        try
        {
            messageContext.setMode(IonaMessageContextBase.CLIENT_REQUEST_MODE);
            Object[] clientIn = getPartValues(inParts, inTypes);
            messageContext.setProperty("client.request.values", clientIn);
            boolean proceed = handler.handleRequest(messageContext);
            messageContext.update();
            setPartValues(inParts, inTypes, clientIn);
            if (proceed)
            {
                nextInterceptor(callbacks);
            }

            messageContext.setMode(IonaMessageContextBase.CLIENT_RESPONSE_MODE);
            Object[] clientOut = getPartValues(outParts, outTypes);
            messageContext.setProperty("client.response.values", clientOut);
            handler.handleResponse(messageContext);
            messageContext.update();
            setPartValues(outParts, outTypes, clientOut);
        }
        finally
        {
            if (old != null)
            {
                Thread.currentThread().setContextClassLoader(old);
            }
            messageContext.cleanUp();
        }
    }

    /** Runs the handler's fault step after the call failed; false ends the fault chain. */
    boolean interceptFault(long inCtxPtr, long outCtxPtr)
    {
        IonaMessageContextImpl messageContext = new IonaMessageContextImpl(
            new NativeContextContainer(inCtxPtr), new NativeContextContainer(outCtxPtr));
        ClassLoader old = Utils.setCurrentClassLoader(handler);
        try
        {
            messageContext.setMode(IonaMessageContextBase.CLIENT_RESPONSE_MODE);
            return handler.handleFault(messageContext);
        }
        finally
        {
            if (old != null)
            {
                Thread.currentThread().setContextClassLoader(old);
            }
            messageContext.cleanUp();
        }
    }

    private native void nextInterceptor(long[] callbacks) throws Exception;
}
