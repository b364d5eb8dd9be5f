/*
 * Passes transport events from Java to a native transport callback held as a pointer, keeping a
 * second pointer for the native server transport. dispatch hands over the message stream together
 * with the native dispatch info taken from the context. getCurrentContext wraps the native side's
 * current dispatch info in a new context, and the activation and shutdown methods forward each
 * event as it is.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.TransportCallback;
import com.gallerel.jbus.TransportException;
import com.gallerel.jbus.runtime.IonaMessageContextImpl;

import java.io.InputStream;

import javax.xml.rpc.handler.MessageContext;

public class NativeTransportCallBack implements TransportCallback
{
    private final long ntvCallbackPtr;
    private final long ntvSvrTransportPtr;

    public NativeTransportCallBack(long ntvCallback, long ntvsvrTransport)
    {
        ntvCallbackPtr = ntvCallback;
        ntvSvrTransportPtr = ntvsvrTransport;
    }

    /**
     * The context must be an IonaMessageContextImpl, or the cast throws ClassCastException.
     */
    public void dispatch(InputStream message, MessageContext messageContext)
    {
	IonaMessageContextImpl imc = (IonaMessageContextImpl) messageContext;
        dispatch(ntvCallbackPtr, message, imc.getDispatchInfo().getDispatchInfoPtr());
    }

    /**
     * Builds a new context on each call instead of returning a stored one.
     */
    public MessageContext getCurrentContext()
    {
        return new IonaMessageContextImpl(new NativeDispatchInfo(getDispatchInfo(ntvCallbackPtr)));
    }
    
    public void transportActivated()
    {
        transportActivated(ntvCallbackPtr);
    }

    public void transportDeactivated()
    {
        transportDeactivated(ntvCallbackPtr);
    }

    public void transportActivationFailed(TransportException e)
    {
        transportActivationFailed(ntvCallbackPtr, e);
    }

    /**
     * The only forwarded call that also passes the server transport pointer.
     */
    public void transportShutdownComplete()
    {
        transportShutdownComplete(ntvCallbackPtr, ntvSvrTransportPtr);
    }

    private static native void dispatch(long callbackPointer,
					InputStream message,
					long dispatchInfoPtr);
    private static native long getDispatchInfo(long callbackPointer);
    private static native void transportActivated(long callbackPointer);
    private static native void transportDeactivated(long callbackPointer);
    private static native void
	transportActivationFailed(long callbackPointer,
				  TransportException e);
    private static native void transportShutdownComplete(long callbackPointer,
                                                         long svrTransPtr);
}
