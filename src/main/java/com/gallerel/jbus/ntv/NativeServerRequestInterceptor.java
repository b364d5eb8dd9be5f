/*
 * Runs a JAX-RPC Handler as a native server request-level interceptor that works on parameter
 * parts rather than raw bytes. Before dispatch it reads part pointers and types under the keys
 * that NativeServerOperation.read publishes, and exposes their values as server.request.values. It
 * then runs handleRequest, writes the values back, and continues the native chain only if the
 * handler allowed it. After dispatch the same happens for response parts through handleResponse,
 * and interceptException lets handleFault replace an exception or have it mapped to a TypeHandler.
 * Each step runs with the handler's class loader as context loader and cleans up its context.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.runtime.IonaMessageContextBase;
import com.gallerel.jbus.runtime.IonaMessageContextImpl;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.util.Utils;

import javax.xml.rpc.handler.Handler;

public class NativeServerRequestInterceptor extends NativeRequestInterceptor
{
    /**
     * A single slot per thread, shared by every instance.
     */
    static ThreadLocal currentWsdlClassDescription = new ThreadLocal();

    public NativeServerRequestInterceptor(Bus b, Handler h)
    {
        super(b, h);
    }


    void interceptPreDispatch(long opObj, String opName, long[] callbacks) throws Exception
    {
        IonaMessageContextImpl messageContext = 
            new IonaMessageContextImpl(new NativeServerOperation(opObj, opName));
        ClassLoader old = Utils.setCurrentClassLoader(handler);

        messageContext.setMode(IonaMessageContextBase.SERVER_REQUEST_MODE);
        // getPartValues turns the native part pointers into Java objects, which the handler can
        // edit through server.request.values.
        long[]   cppInputParts  = (long[])messageContext.getProperty("cpp.request.parts");
        int[]    inputPartTypes = (int[])messageContext.getProperty("request.types");
        Object[] serverIn       =
            getPartValues(cppInputParts, inputPartTypes);

        messageContext.setProperty("server.request.values", serverIn);

        try
        {
            // Values go back to the native parts in both branches, so edits made by a handler that
            // stops the chain are kept. Only the true branch continues to the next interceptor.
            if (handler.handleRequest(messageContext))
            {
                messageContext.update(); 

                setPartValues(cppInputParts, inputPartTypes, serverIn);

                nextInterceptorPreDispatch(callbacks);
            }
            else
            {
                setPartValues(cppInputParts, inputPartTypes, serverIn);
            }
        }
        finally
        {
            if (old != null)
            {
                Thread.currentThread().setContextClassLoader(old);
            }

            if (messageContext != null)
            {
                messageContext.cleanUp();
            }
        }
    }

    void interceptPostDispatch(long inCtxPtr, long outCtxPtr,
                               long[] callbacks) throws Exception
    {
        IonaMessageContextImpl messageContext = new IonaMessageContextImpl(
            new NativeContextContainer(inCtxPtr), new NativeContextContainer(outCtxPtr));
        ClassLoader old = Utils.setCurrentClassLoader(handler);

        messageContext.setMode(IonaMessageContextBase.SERVER_RESPONSE_MODE);
        long[]   cppOutputParts =
            (long[])messageContext.getProperty("cpp.response.parts");
        int[]    outputPartTypes =
            (int[])messageContext.getProperty("response.types");
        Object[] serverOut =
            getPartValues(cppOutputParts, outputPartTypes);

        messageContext.setProperty("server.response.values", serverOut);
        try
        {
            // The boolean from handleResponse is not used, so the values are always written back
            // and the chain always continues.
            handler.handleResponse(messageContext);

            messageContext.update();

            setPartValues(cppOutputParts, outputPartTypes, serverOut);

            nextInterceptorPostDispatch(callbacks);
        }
        finally
        {
            if (old != null)
            {
                Thread.currentThread().setContextClassLoader(old);
            }

            if (messageContext != null)
            {
                messageContext.cleanUp();
            }
        }
    }

    /**
     * Returns a TypeHandler for the fault to send, or null when handleFault returned false. Throws
     * the exception when no handler maps it.
     */
    TypeHandler interceptException(long inCtxPtr, long outCtxPtr,
                                   Throwable ex) throws Throwable
    {
        IonaMessageContextImpl messageContext = new IonaMessageContextImpl(
            new NativeContextContainer(inCtxPtr), new NativeContextContainer(outCtxPtr));
        ClassLoader old = Utils.setCurrentClassLoader(handler);

        messageContext.setMode(IonaMessageContextBase.SERVER_RESPONSE_MODE);
        messageContext.setProperty("server.response.exception", ex);

        try
        {
            if (handler.handleFault(messageContext))
            {
                messageContext.update();

                // The handler may have replaced the exception under this key, so it is read back
                // after update rather than reusing ex.
                Throwable th =
                    (Throwable)messageContext.getProperty("server.response.exception");

                TypeHandler jhandler =
                    NativeServant.getExceptionHandler(th, messageContext);

                if (jhandler != null)
                {
                    return(jhandler);
                }

                // If th is a RuntimeException, the catch below maps it once more before rethrowing
                // it.
                throw th;
            }
            else
            {
                messageContext.update();

                return(null);
            }
        }
        catch (RuntimeException re)
        {
            // Runtime exceptions raised by handleFault itself are mapped the same way.
            TypeHandler     jhandler =
                NativeServant.getExceptionHandler(re, messageContext);

            if (jhandler != null)
            {
                return(jhandler);
            }
            throw re;
        }
        finally
        {
            if (old != null)
            {
                Thread.currentThread().setContextClassLoader(old);
            }

            if (messageContext != null)
            {
                messageContext.cleanUp();
            }
        }
    }

    private native void nextInterceptorPreDispatch(long[] callbacks);
    private native void nextInterceptorPostDispatch(long[] callbacks);
}
