/*
 * Stand-in for the bus's C++ runtime: a client call (the native of
 * NativeClientOperation). The request parts are written into a body, the
 * servant registered for the port's service and port on a bus of this JVM is
 * dispatched on a worker thread with the request's contexts and the caller's
 * transaction, and its reply, declared fault or failure comes back to the
 * caller, with the client's request-level interceptors run around the call on
 * the part values. One-way calls are not waited for. Where either bus has
 * interceptor factories, or the client's bus a Java transport for the
 * protocol of the port's address, the request and reply travel as the XML
 * text of SOAP envelopes: through the message-level interceptors, then through
 * the transport or to the server's message-level interceptors. The address is
 * the one set for the call in the request context HTTP_ENDPOINT_URL, else the port's.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.misc.InputStreamHelper;
import com.gallerel.common.util.QName;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ClientTransport;
import com.gallerel.jbus.ContextConstants;
import com.gallerel.jbus.FaultException;
import com.gallerel.jbus.TransportFactory;
import com.gallerel.jbus.ntv.transaction.NativeTransactionSystemJni;
import com.gallerel.jbus.runtime.ExceptionCallBack;
import com.gallerel.jbus.runtime.IonaMessageContextImpl;
import com.gallerel.jbus.types.TypeHandler;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.rpc.handler.MessageContext;

import org.w3c.dom.Element;

class NativeClientOperationJni {

    private static final String SOAP_ENV = NativeServerOperationJni.SOAP_ENV;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(task -> {
        Thread t = new Thread(task, "bus-dispatch");
        t.setDaemon(true);
        return t;
    });

    static Object[] invoke(NativeClientOperation self, long cppPort, long cppClient, String operationName,
                           boolean isOneWay, QName inputWrapper, QName[] inputNames, int[] inputTypes,
                           Object[] inputParts, QName outputWrapper, QName[] outputNames,
                           int[] outputTypes, Object[] outputParts, ExceptionCallBack ecb)
        throws Exception {
        NativePortJni.Client client = NativePortJni.client(cppClient);
        long[] current = NativeContextRegistryJni.getContextCurrent(null, client.bus.registry);
        // The address set for this call is taken out, so that it does not reach the thread's next call.
        String set = (String) NativeContextContainerJni.removeContext(null, current[0],
                                                                      ContextConstants.HTTP_ENDPOINT_URL);
        List interceptors = InterceptorChain.build(client.bus, InterceptorChain.CLIENT_REQUEST, client.service,
                                                   client.port, null);
        try {
            return NativeClientRequestInterceptorJni.run(interceptors, current, inputTypes, inputParts,
                outputTypes, () -> call(client, set, operationName, isOneWay, inputWrapper, inputNames, inputTypes,
                                        inputParts, outputWrapper, outputNames, outputTypes, outputParts, ecb));
        } finally {
            InterceptorChain.destroy(interceptors);
        }
    }

    private static Object[] call(NativePortJni.Client client, String set, String operationName, boolean isOneWay,
                                 QName inputWrapper, QName[] inputNames, int[] inputTypes, Object[] inputParts,
                                 QName outputWrapper, QName[] outputNames, int[] outputTypes, Object[] outputParts,
                                 ExceptionCallBack ecb) throws Exception {
        long[] current = NativeContextRegistryJni.getContextCurrent(null, client.bus.registry);
        NativeBusJni.BusPeer found = client.bus;
        NativeServant servant = found.find(client.service, client.port);
        for (Iterator it = NativeBusJni.BUSES.iterator(); servant == null && it.hasNext();) {
            found = (NativeBusJni.BusPeer) it.next();
            servant = found.find(client.service, client.port);
        }
        if (servant == null) {
            throw new NativeBusException("No servant is registered for service " + client.service
                                         + " port " + client.port, 0);
        }
        NativeBusJni.BusPeer server = found;
        Element body = PartCodec.newBody(SOAP_ENV, "Body");
        String address = set != null ? set : NativeBusJni.address(server, client.service, client.port);
        TransportFactory tf = NativeBusJni.transportFactory(client.bus, address);
        List interceptors = InterceptorChain.build(client.bus, InterceptorChain.CLIENT_MESSAGE, client.service,
                                                   client.port, null);
        boolean serverInterceptors;
        synchronized (server) {
            serverInterceptors = !server.interceptorFactories.isEmpty();
        }
        if (tf != null || !interceptors.isEmpty() || serverInterceptors) {
            try {
                Element parts = inputWrapper != null ? body
                    : MessageTree.append(MessageTree.writer(body), client.service.getNamespaceURI(), operationName);
                PartCodec.writeParts(parts, inputWrapper, inputNames, inputTypes, inputParts);
                return invoke(client, server, address, tf, interceptors, isOneWay, body, outputWrapper,
                              outputNames, outputTypes, outputParts, ecb);
            } finally {
                InterceptorChain.destroy(interceptors);
            }
        }
        PartCodec.writeParts(body, inputWrapper, inputNames, inputTypes, inputParts);
        NativeServerOperationJni.Request r = request(server, isOneWay, body, current[0]);
        long op = Handles.put(r);
        Object tx = NativeTransactionSystemJni.currentTransaction();
        Future done = WORKERS.submit(() -> {
            dispatch(server, client, op, operationName, tx);
            return null;
        });
        if (isOneWay) {
            return new Object[0];
        }
        try {
            done.get();
        } catch (ExecutionException e) {
            r.failure = e.getCause();
        }
        NativeContextContainerJni.copy(r.replyContexts, current[1]);
        r.release();
        if (r.failure != null) {
            throw systemFault(r.failure);
        }
        if (r.faultName != null) {
            TypeHandler h = ecb.getExceptionHandlerForQName(r.faultName);
            throw (Exception) PartCodec.readFault(r.reply, h);
        }
        Element reply = r.reply != null ? r.reply : PartCodec.newBody(SOAP_ENV, "Body");
        return PartCodec.readParts(reply, outputWrapper, outputNames, outputTypes, outputParts);
    }

    /** A request record of a bus, holding a copy of the given request contexts. */
    private static NativeServerOperationJni.Request request(NativeBusJni.BusPeer bus, boolean isOneWay, Element body,
                                                            long requestContexts) throws BusException {
        NativeServerOperationJni.Request r = new NativeServerOperationJni.Request(
            NativeContextRegistryJni.registry(bus.registry), isOneWay, body);
        NativeContextContainerJni.copy(requestContexts, r.requestContexts);
        return r;
    }

    private static void dispatch(NativeBusJni.BusPeer server, NativePortJni.Client client, long op,
                                 String operationName, Object tx) throws Exception {
        try {
            NativeServerOperationJni.dispatch(server, client.service, client.port, op, operationName, tx);
        } finally {
            NativeServerOperationJni.Request r = (NativeServerOperationJni.Request) Handles.remove(op);
            if (r.oneWay) {
                r.release();
            }
        }
    }

    /**
     * A call whose request and reply travel as bytes: the client's request record holds the
     * caller's contexts, the client's message-level interceptors see the bytes, and the transport,
     * or else the servant's bus, carries them.
     */
    private static Object[] invoke(NativePortJni.Client client, NativeBusJni.BusPeer server, String address,
                                   TransportFactory tf, List interceptors, boolean isOneWay, Element body,
                                   QName outputWrapper, QName[] outputNames, int[] outputTypes,
                                   Object[] outputParts, ExceptionCallBack ecb) throws Exception {
        long[] current = NativeContextRegistryJni.getContextCurrent(null, client.bus.registry);
        NativeServerOperationJni.Request r = request(client.bus, isOneWay, body, current[0]);
        long op = Handles.put(r);
        Object tx = NativeTransactionSystemJni.currentTransaction();
        byte[] reply;
        try {
            reply = NativeClientMessageInterceptorJni.run(interceptors, r.requestContexts, r.replyContexts,
                NativeServerOperationJni.envelope(body),
                request -> tf != null ? carry(tf, client, address, op, request, isOneWay)
                    : serve(server, client, r, request, tx));
            NativeContextContainerJni.copy(r.replyContexts, current[1]);
        } finally {
            Handles.remove(op);
            r.release();
        }
        if (isOneWay) {
            return new Object[0];
        }
        if (reply == null || reply.length == 0) {
            throw new NativeBusException("No reply: a handler stopped the call", 0);
        }
        body = NativeServerOperationJni.body(reply);
        Element first = MessageTree.firstElement(body);
        if (first != null && MessageTree.matches(first, SOAP_ENV, "Fault")) {
            Element code = NativeServerOperationJni.child(first, null, "faultcode");
            String[] name = MessageTree.resolveQName(code, code.getTextContent());
            if (SOAP_ENV.equals(name[0])) {
                throw new FaultException(NativeServerOperationJni.child(first, null, "faultstring").getTextContent());
            }
            TypeHandler h = ecb.getExceptionHandlerForQName(new QName(name[0], name[1]));
            throw (Exception) PartCodec.readFault(NativeServerOperationJni.child(first, null, "detail"), h);
        }
        return PartCodec.readParts(outputWrapper != null ? body : first, outputWrapper, outputNames, outputTypes,
                                   outputParts);
    }

    /** Hands request bytes to the servant's bus on a worker thread, with the caller's contexts. */
    private static byte[] serve(NativeBusJni.BusPeer server, NativePortJni.Client client,
                                NativeServerOperationJni.Request caller, byte[] request, Object tx) throws Exception {
        NativeServerOperationJni.Request r = request(server, caller.oneWay, null, caller.requestContexts);
        long op = Handles.put(r);
        Future done = WORKERS.submit(() -> {
            try {
                return NativeServerOperationJni.serve(server, client.service, client.port, op, request, tx);
            } finally {
                Handles.remove(op);
                if (!r.oneWay) {
                    NativeContextContainerJni.copy(r.replyContexts, caller.replyContexts);
                }
                r.release();
            }
        });
        if (caller.oneWay) {
            return null;
        }
        try {
            return (byte[]) done.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /** Carries request bytes through a client transport of the factory, and returns the reply bytes. */
    private static byte[] carry(TransportFactory tf, NativePortJni.Client client, String address, long op,
                                byte[] request, boolean isOneWay) throws Exception {
        ClientTransport t = tf.createClientTransport();
        try {
            t.initialize(address, new javax.xml.namespace.QName(client.service.getNamespaceURI(), client.port),
                         NativeBusJni.SOAP_BINDING);
            t.connect();
            MessageContext ctx = new IonaMessageContextImpl(new NativeDispatchInfo(op));
            OutputStream os = t.getOutputStream(ctx);
            os.write(request);
            os.flush();
            byte[] reply = null;
            if (isOneWay) {
                t.invokeOneway(os, ctx);
            } else {
                reply = InputStreamHelper.streamToByteArray(t.invoke(os, ctx));
            }
            t.disconnect();
            return reply;
        } finally {
            tf.destroyClientTransport(t);
        }
    }

    /** The FaultException a caller gets for a failed dispatch. */
    private static FaultException systemFault(Throwable t) {
        FaultException fault = new FaultException(t.getMessage() != null ? t.getMessage() : t.toString());
        if (t instanceof FaultException) {
            FaultException f = (FaultException) t;
            fault.setCategory(f.getCategory());
            fault.setSource(f.getSource());
            fault.setCompletionStatus(f.getCompletionStatus());
        }
        return fault;
    }
}
