/*
 * Adapts a JAX-RPC Handler to a native message-level interceptor chain on the server side.
 * messageReceived wraps the native request buffers in streams and in either a SOAP or a plain
 * stream message context, then runs handleRequest. It either passes the possibly changed message
 * to the next native interceptor, or stops the chain, turning a RuntimeException into a fault
 * handler where one can be found. sendMessage does the same on the response or fault path, using
 * handleResponse or handleFault. Each handler call runs with the handler's class loader as the
 * thread's context loader, and each message context is cleaned up on exit.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.misc.InputStreamHelper;
import com.gallerel.jbus.Bus;
import com.gallerel.jbus.runtime.IonaMessageContextBase;
import com.gallerel.jbus.runtime.IonaSOAPMessageContextImpl;
import com.gallerel.jbus.runtime.StreamMessageContextImpl;
import com.gallerel.jbus.types.ExceptionHandler;
import com.gallerel.jbus.util.Utils;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.MethodDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaExceptionClassDescription;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactoryCache;
import com.gallerel.webservices.reflect.wsdl.WSDLClassDescription;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.ServiceNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;

public class NativeServerMessageInterceptor
{
    final Handler           handler;
    /**
     * Chooses a SOAP message context over a plain stream context, in both messageReceived and
     * sendMessage.
     */
    final boolean           isSoap;
    final Bus               bus;
    /**
     * Handler configuration. The fault path reads the WSDL model under WSDL_MODEL, a QName under
     * service.name and an optional String under port.name.
     */
    final Map               hConfig;

    NativeServerMessageInterceptor(Bus bus, Handler handler, boolean isSoap, Map hconfig)
    {
        this.bus     = bus;
        this.handler = handler;
        this.isSoap  = isSoap;
        hConfig      = hconfig;
    }

    /**
     * Runs the handler's destroy with the handler's class loader installed, and restores the
     * previous loader even if destroy throws. A null previous loader is not restored, so the
     * handler's loader stays in place.
     */
    public void destroy()
    {
        ClassLoader old = Utils.setCurrentClassLoader(handler);

        try
        {
            handler.destroy();
        }
        finally
        {
            if (old != null)
            {
                Thread.currentThread().setContextClassLoader(old);
            }
        }
    }

    /**
     * Returns true once the rest of the native chain has run. Returns false when the handler
     * stopped the chain, or when a RuntimeException became a fault; in that case faultHolder[0]
     * receives the exception handler. The three pointers name the native input buffer, output
     * buffer and dispatch info, and callbacks is handed unchanged to the native chain.
     */
    boolean messageReceived(long inBufferPtr, long outBufferPtr, long dispInfoPtr,
			    long[] callbacks, Object[] faultHolder) throws Exception
    {
        StreamMessageContextImpl messageContext = null;

        try
        {
            boolean           result;
            NativeDispatchInfo dispatchInfo = new NativeDispatchInfo(dispInfoPtr);
            NativeBufferInputStream  bufferIn  = new NativeBufferInputStream(inBufferPtr);
            NativeBufferOutputStream bufferOut = new NativeBufferOutputStream(outBufferPtr);

	    if ( isSoap )
	    {
		messageContext = new IonaSOAPMessageContextImpl(dispatchInfo);
	    }
	    else
	    {
		messageContext = new StreamMessageContextImpl(dispatchInfo);
	    }
            messageContext.setInputStream(bufferIn);
            messageContext.setOutputStream(bufferOut);
            // Installed once the streams are set up, so the inner finally restores it whether
            // handleRequest returns or throws.
            ClassLoader old = Utils.setCurrentClassLoader(handler);
            messageContext.setMode(IonaMessageContextBase.SERVER_REQUEST_MODE);

            try
            {
                result = handler.handleRequest(messageContext);
            }
            catch (RuntimeException re)
            {
                ExceptionHandler jhandler = null;

                try
                {
                    // A missing or wrongly typed configuration entry throws here and is caught by
                    // the catch below, leaving jhandler null.
                    Model    model       = (Model)hConfig.get("WSDL_MODEL");
                    String   serviceName = ((QName)hConfig.get("service.name")).
                                               getLocalPart();
                    String   portName    = (String)hConfig.get("port.name");

                    Iterator services = model.query(Node.SERVICE_NODE);
                    ServiceNode javaService = null;

                    while (services.hasNext() && javaService == null)
                    {
                        ServiceNode svc = (ServiceNode)services.next();

                        if (svc.getQName().getLocalPart().equals(serviceName))
                        {
                            javaService = svc;
                        }
                    }

                    // This rethrow is itself caught by the catch below, so jhandler stays null and
                    // re is thrown again at the end of the outer catch.
                    if (javaService == null)
                    {
                        throw re;
                    }

		    EndpointNode  javaEndpoint = null;
		    Iterator      endpoints = javaService.getEndpoints();

		    // With port.name null the first endpoint is taken. Otherwise the first endpoint whose
		    // local name matches is taken, and javaEndpoint stays null if none does.
		    while ( endpoints.hasNext() && javaEndpoint == null )
		    {
			EndpointNode endpoint =
			    (EndpointNode)endpoints.next();

			if ( portName != null )
			{
			    if ( endpoint.getQName().getLocalPart().
				equals(portName) )
			    {
				javaEndpoint = endpoint;
			    }
			}
			else
			{
			    javaEndpoint = endpoint;
			}
		    }

                    SchemaTypeFactory sTypeFactory =
                        SchemaTypeFactoryCache.getSchemaTypeFactory( model );
                    WSDLClassDescription cDesc =
                        new WSDLClassDescription(model, javaEndpoint, javaService,
                                                 sTypeFactory);

                    // Maps the runtime exception to a handler through the description of the
                    // resolved service and endpoint.
                    jhandler = NativeServant.getExceptionHandler(re, cDesc,
                                                                 null, null);

                    //
                    // Check if exception thrown was declared on the method.
                    // If so, then get QName of fault.
                    //
                    if ((jhandler != null) &&
                        (jhandler.getSchemaType().getType() != SchemaType.ELEMENT))
                    {
                        boolean foundException = false;
                        SchemaExceptionClassDescription eDesc =
                            jhandler.getClassDescription();
                        // Matching is by class name only, the first declaring method wins, and
                        // both loops end once a match is found. Element-typed handlers skip this
                        // search entirely.
                        MethodDescription[] methodDescs = cDesc.getDeclaredMethods();

                        for (int i=0; (i < methodDescs.length) && !foundException; i++)
                        {
                            ClassDescription[] declaredExceptions =
                                methodDescs[i].getExceptionTypes();

                            for (int k=0; (k < declaredExceptions.length) && !foundException; k++)
                            {
                                if (declaredExceptions[k].getName().equals(eDesc.getName()))
                                {
                                    SchemaExceptionClassDescription declaredEx =
                                        (SchemaExceptionClassDescription)declaredExceptions[k];
                                    String namespace = declaredEx.getNamespace();

                                    jhandler.setQName(new com.gallerel.common.util.QName(namespace,
                                                                       declaredEx.getFaultPartName().getLocalPart()));

                                    foundException = true;
                                }
                            }
                        }
                    }
                }
                catch (Throwable t)
                {
                }

                // A handler that was found turns the exception into a fault, and the chain stops
                // with false; this holds even for a handler set before a later step threw.
                // Otherwise the original exception propagates.
                if (jhandler != null)
                {
                    faultHolder[0] = jhandler;

                    return(false);
                }

                throw re;
            }
            finally
            {
                if (old != null)
                {
                    Thread.currentThread().setContextClassLoader(old);
                }
            }

            if (result)
            {
                // update saves the handler's edits into the context before the streams are
                // examined.
                messageContext.update();

                InputStream in  = messageContext.getInputStream();
                byte[] msgIn    = null;

                // msgIn stays null, telling the native chain the request is unchanged, only when
                // the handler kept the native input stream and read nothing from it. Otherwise the
                // remaining or replaced input is copied out. Example: a handler that read 12 bytes
                // leaves position 12, so only the rest of the stream is copied.
                if (bufferIn != in || bufferIn.position() != 0)
                {
                    msgIn = InputStreamHelper.streamToByteArray(in);
                }

                nextMessageReceived(msgIn, callbacks);

                return(true);
            }

            // The handler stopped the chain, so whatever it wrote to the native output buffer is
            // flushed to reach the native side.
            messageContext.getOutputStream().flush();

            return(false);
        }
        finally
        {
            // Runs on every exit, including a fault return or a thrown exception.
            if (messageContext != null)
            {
                messageContext.cleanUp();
            }
        }
    }

    /**
     * Response path. The native buffer at inBufferPtr is read and, when something changed,
     * rewritten; isFault selects handleFault over handleResponse. The handler's output goes to a
     * heap buffer first, so its size can be checked afterwards.
     */
    void sendMessage(long inBufferPtr, boolean isFault, long dispInfoPtr,
                     long[] callbacks) throws Exception
    {
        StreamMessageContextImpl   messageContext = null;

        try
        {
            NativeDispatchInfo dispatchInfo = new NativeDispatchInfo(dispInfoPtr);
            NativeBufferInputStream  bufferIn = new NativeBufferInputStream(inBufferPtr);
            ByteArrayOutputStream bufferOut   = new ByteArrayOutputStream();

	    if ( isSoap )
	    {
		messageContext = new IonaSOAPMessageContextImpl(dispatchInfo);
	    }
	    else
	    {
		messageContext = new StreamMessageContextImpl(dispatchInfo);
	    }
            messageContext.setInputStream(bufferIn);
            messageContext.setOutputStream(bufferOut);

            ClassLoader old = Utils.setCurrentClassLoader(handler);
            messageContext.setMode(IonaMessageContextBase.SERVER_RESPONSE_MODE);

            try
            {
                if (isFault)
                {
                    handler.handleFault(messageContext);
                }
                else
                {
                    handler.handleResponse(messageContext);
                }
            }
            finally
            {
                if (old != null)
                {
                    Thread.currentThread().setContextClassLoader(old);
                }
            }

            // Once a message the handler changed is saved into the context, if the handler
            // replaced neither stream, read nothing and wrote nothing, null is passed on and the
            // native buffer is not rewritten.
            messageContext.update();

            if (messageContext.getInputStream() == bufferIn &&
                bufferIn.position() == 0 &&
                messageContext.getOutputStream() == bufferOut &&
                bufferOut.size() == 0)
            {
                nextSendMessage(null, callbacks);
            }
            else
            {
                byte[]   msgIn;

                // Reads the rest of the context's input stream, from the handler's current
                // position or from a replacement stream.
                msgIn = InputStreamHelper.streamToByteArray(
                            messageContext.getInputStream());

                NativeBufferOutputStream bufferOutNative =
                    new NativeBufferOutputStream(inBufferPtr);

                // If the handler wrote nothing, the native buffer receives just msgIn. Otherwise
                // msgIn goes to the context's output stream, and only what reached bufferOut is
                // copied into the native buffer. With bufferOut still in place, 10 handler bytes
                // plus 20 remaining input bytes give 30 bytes, the handler's first.
                if (messageContext.getOutputStream() == bufferOut &&
                    bufferOut.size() == 0)
                {
                    bufferOutNative.write(msgIn);
                    bufferOutNative.flush();
                }
                else
                {
                    messageContext.getOutputStream().write(msgIn);
                    messageContext.getOutputStream().flush();

                    bufferOut.writeTo(bufferOutNative);
                    bufferOutNative.flush();
                }

                // The next interceptor gets msgIn alone, not the combined bytes written to the
                // native buffer.
                nextSendMessage(msgIn, callbacks);
            }

        }
        finally
        {
            if (messageContext != null)
            {
                messageContext.cleanUp();
            }
        }

    }

    /**
     * Both native continuations receive null from the calls above when the message was left
     * unchanged.
     */
    private native int nextMessageReceived(byte[] msgIn,
                                           long[] callbacks) throws Exception;

    private native int nextSendMessage(byte[] msgIn,
                                       long[] callbacks) throws Exception;
}
