/*
 * Stand-in for the bus's C++ runtime: one request being dispatched to a
 * servant (the natives of NativeServerOperation). The request body is read
 * into the servant's parts, the reply parts are written into a reply body,
 * through the part marshalling of PartCodec, with the server's request-level
 * interceptors run on the part values. Where a request comes as bytes (from a
 * Java transport, or through message-level interceptors) it is the XML text
 * of a SOAP envelope, and so is its reply.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.ntv.transaction.NativeTransactionSystemJni;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.util.BusLocal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class NativeServerOperationJni {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final AtomicLong CORRELATION_IDS = new AtomicLong();

    static final class Request {
        final long requestContexts;
        final long replyContexts;
        final long correlationID = CORRELATION_IDS.incrementAndGet();
        boolean oneWay;
        Element body;
        /**
         * The element that names the operation in a request that came as bytes: the parts of a
         * message with no wrapper are inside it (in the reply, inside its name + "Response").
         */
        Element operation;
        QName outputWrapper;
        /** the reply body, or the detail of a declared fault */
        Element reply;
        /** the name of the declared fault, else null */
        QName faultName;
        /** a failure of the dispatch other than a declared fault */
        Throwable failure;
        /** the server's request-level interceptors, and the part cells they read */
        List interceptors = new ArrayList();
        final List cells = new ArrayList();

        Request(NativeContextRegistryJni.Registry registry, boolean oneWay, Element body) {
            this.requestContexts = NativeContextContainerJni.create(registry);
            this.replyContexts = NativeContextContainerJni.create(registry);
            this.oneWay = oneWay;
            this.body = body;
        }

        void release() {
            Handles.remove(requestContexts);
            Handles.remove(replyContexts);
            for (Iterator it = cells.iterator(); it.hasNext();) {
                Handles.remove(((Long) it.next()).longValue());
            }
        }

        /** New part cells holding the values (none: null). */
        void fillCells(long[] cache, Object[] values) {
            for (int i = 0; i < cache.length; i++) {
                cache[i] = Handles.put(new Object[] {values == null ? null : values[i]});
                cells.add(Long.valueOf(cache[i]));
            }
        }
    }

    static Request request(long op) throws BusException {
        return (Request) Handles.get(op);
    }

    /**
     * Dispatches a request to the servant of a service's port on a bus, in this thread, with the
     * request's contexts and the caller's transaction. The result is left in the request: its
     * reply, declared fault or failure.
     */
    static void dispatch(NativeBusJni.BusPeer bus, javax.xml.namespace.QName service, String port, long op,
                         String operationName, Object tx) throws BusException {
        Request r = request(op);
        NativeContextRegistryJni.setDispatching(new long[] {r.requestContexts, r.replyContexts});
        NativeTransactionSystemJni.associate(tx);
        // The servant's bus is the thread's current bus while it dispatches, as its type handlers
        // look up the type factories through NativeBus.getLastBus.
        Bus caller = BusLocal.getCurrentBus();
        synchronized (NativeBus.BUS_MAP) {
            BusLocal.setCurrentBus((Bus) NativeBus.BUS_MAP.get(Long.valueOf(bus.handle)));
        }
        try {
            NativeServant servant = bus.find(service, port);
            if (servant == null) {
                throw new NativeBusException("No servant is registered for service " + service + " port " + port, 0);
            }
            r.interceptors = InterceptorChain.build(bus, InterceptorChain.SERVER_REQUEST, service, port, null);
            setFault(r, servant.dispatch(new NativeServerOperation(op, operationName)));
        } catch (Throwable t) {
            r.failure = t;
            if (!r.interceptors.isEmpty()) {
                Object fault = NativeServerRequestInterceptorJni.exception(r.interceptors, r.requestContexts,
                                                                           r.replyContexts, t);
                r.failure = fault instanceof Throwable ? (Throwable) fault : null;
                setFault(r, fault instanceof TypeHandler ? (TypeHandler) fault : null);
            }
        } finally {
            BusLocal.setCurrentBus(caller);
            InterceptorChain.destroy(r.interceptors);
            NativeTransactionSystemJni.associate(null);
            NativeContextRegistryJni.setDispatching(null);
        }
    }

    /** Makes a declared fault (none: null) the reply. */
    private static void setFault(Request r, TypeHandler fault) {
        if (fault != null) {
            try {
                Element detail = PartCodec.newBody(SOAP_ENV, "detail");
                PartCodec.writeFault(detail, fault);
                r.reply = detail;
                r.faultName = fault.getQName();
            } catch (Exception e) {
                r.failure = e;
            }
        }
    }

    /**
     * Serves a request that came as bytes, through the server's message-level interceptors, and
     * returns the reply bytes, a fault where an interceptor failed; null for a one-way operation.
     * The operation is named by the first element in the body.
     */
    static byte[] serve(NativeBusJni.BusPeer bus, javax.xml.namespace.QName service, String port, long op,
                        byte[] request, Object tx) throws Exception {
        Request r = request(op);
        List chain = InterceptorChain.build(bus, InterceptorChain.SERVER_MESSAGE, service, port,
                                            NativeBusJni.wsdlLocation(bus, service));
        try {
            return NativeServerMessageInterceptorJni.run(chain, op, request, new NativeServerMessageInterceptorJni.Dispatch() {
                public byte[] dispatch(byte[] bytes) throws Exception {
                    try {
                        r.body = body(bytes);
                        r.operation = MessageTree.firstElement(r.body);
                        r.oneWay = NativeBusJni.isOneWay(bus, service, r.operation.getLocalName());
                    } catch (Exception e) {
                        r.failure = e;
                    }
                    if (r.failure == null) {
                        NativeServerOperationJni.dispatch(bus, service, port, op, r.operation.getLocalName(), tx);
                    }
                    return r.oneWay ? null : envelope(r);
                }

                public boolean isFault() {
                    return r.failure != null || r.faultName != null;
                }

                public byte[] fault(TypeHandler h) {
                    setFault(r, h);
                    return envelope(r);
                }
            });
        } catch (Exception e) {
            r.failure = e;
            return r.oneWay ? null : envelope(r);
        } finally {
            InterceptorChain.destroy(chain);
        }
    }

    /** The body of a SOAP envelope's XML text. */
    static Element body(byte[] message) throws ReadException {
        if (message == null || message.length == 0) {
            throw new ReadException("The message is empty");
        }
        Element envelope = MessageTree.parse(new String(message, StandardCharsets.UTF_8)).getDocumentElement();
        Element body = child(envelope, SOAP_ENV, "Body");
        if (body == null) {
            throw new ReadException("The message is no SOAP envelope");
        }
        return body;
    }

    /** The first child element named {ns}name (ns null: in any namespace), or null. */
    static Element child(Element parent, String ns, String name) {
        Element e = MessageTree.firstElement(parent);
        while (e != null && !MessageTree.matches(e, ns, name)) {
            e = MessageTree.nextElement(e);
        }
        return e;
    }

    /**
     * The reply as a SOAP envelope's XML text. A fault's code is soapenv:Server for a failure, else
     * the name of the declared fault, whose detail it holds.
     */
    static byte[] envelope(Request r) {
        boolean isFault = r.failure != null || r.faultName != null;
        Element body = r.reply != null && !isFault ? r.reply : PartCodec.newBody(SOAP_ENV, "Body");
        if (isFault) {
            Element fault = MessageTree.append(MessageTree.writer(body), SOAP_ENV, "Fault");
            Element code = MessageTree.append(MessageTree.writer(fault), null, "faultcode");
            Element string = MessageTree.append(MessageTree.writer(fault), null, "faultstring");
            if (r.failure != null) {
                code.setTextContent(MessageTree.qnameText(code, SOAP_ENV, "Server"));
                string.setTextContent(r.failure.getMessage() != null ? r.failure.getMessage() : r.failure.toString());
            } else {
                code.setTextContent(MessageTree.qnameText(code, r.faultName.getNamespaceURI(), r.faultName.getLocalPart()));
                string.setTextContent(r.faultName.getLocalPart());
                fault.appendChild(body.getOwnerDocument().importNode(r.reply, true));
            }
        }
        return envelope(body);
    }

    static byte[] envelope(Element body) {
        Document doc = MessageTree.newDocument();
        Element envelope = MessageTree.append(MessageTree.writer(doc), SOAP_ENV, "Envelope");
        envelope.appendChild(doc.importNode(body, true));
        return MessageTree.toText(doc).getBytes(StandardCharsets.UTF_8);
    }

    static Object[] read(NativeServerOperation self, long op, long[] inCache, long[] outCache,
                         QName inputWrapper, QName[] inputNames, int[] inputTypes, Object[] inputParts,
                         QName outputWrapper, QName[] outputNames, int[] outputTypes,
                         Object[] outputParts) throws Exception {
        Request r = request(op);
        r.outputWrapper = outputWrapper;
        Element body = r.operation != null && inputWrapper == null ? r.operation : r.body;
        Object[] values = PartCodec.readParts(body, inputWrapper, inputNames, inputTypes, inputParts);
        if (!r.interceptors.isEmpty()) {
            r.fillCells(inCache, values);
            r.fillCells(outCache, null);
            if (!NativeServerRequestInterceptorJni.preDispatch(r.interceptors, op, self.getOperationName())) {
                throw new NativeBusException("A handler stopped the request for " + self.getOperationName(), 0);
            }
            values = NativeRequestInterceptorJni.getPartValues(null, inCache, inputTypes);
        }
        return values;
    }

    static void write(NativeServerOperation self, long op, long[] outCache, QName[] outputNames,
                      int[] outputTypes, Object[] outputParts) throws Exception {
        Request r = request(op);
        if (!r.interceptors.isEmpty() && outCache != null) {
            for (int i = 0; i < outCache.length; i++) {
                NativeRequestInterceptorJni.cell(outCache[i])[0] = NativeRequestInterceptorJni.value(outputParts[i]);
            }
            NativeServerRequestInterceptorJni.postDispatch(r.interceptors, r.requestContexts, r.replyContexts);
            NativeRequestInterceptorJni.setParts(outCache, outputParts);
        }
        if (!r.oneWay) {
            Element reply = PartCodec.newBody(SOAP_ENV, "Body");
            Element parts = reply;
            if (r.operation != null && r.outputWrapper == null) {
                parts = MessageTree.append(MessageTree.writer(reply), r.operation.getNamespaceURI(),
                                           r.operation.getLocalName() + "Response");
            }
            PartCodec.writeParts(parts, r.outputWrapper, outputNames, outputTypes, outputParts);
            r.reply = reply;
        }
    }

    static long getRequestContextContainer(NativeServerOperation self, long op) throws BusException {
        return request(op).requestContexts;
    }

    static long getReplyContextContainer(NativeServerOperation self, long op) throws BusException {
        return request(op).replyContexts;
    }

    static long getCorrelationID(NativeServerOperation self, long op) throws BusException {
        return request(op).correlationID;
    }

    static boolean isOneWay(NativeServerOperation self, long op) throws BusException {
        return request(op).oneWay;
    }
}
