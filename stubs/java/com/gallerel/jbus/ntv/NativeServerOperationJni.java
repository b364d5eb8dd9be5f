/*
 * Stand-in for the bus's C++ runtime: one request being dispatched to a
 * servant (the natives of NativeServerOperation). The request body is read
 * into the servant's parts, the reply parts are written into a reply body,
 * through the part marshalling of PartCodec.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;

import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Element;

class NativeServerOperationJni {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final AtomicLong CORRELATION_IDS = new AtomicLong();

    static final class Request {
        final long requestContexts;
        final long replyContexts;
        final long correlationID = CORRELATION_IDS.incrementAndGet();
        final boolean oneWay;
        final Element body;
        QName outputWrapper;
        /** the reply body, or the detail of a declared fault */
        Element reply;
        /** the name of the declared fault, else null */
        QName faultName;
        /** a failure of the dispatch other than a declared fault */
        Throwable failure;

        Request(NativeContextRegistryJni.Registry registry, boolean oneWay, Element body) {
            this.requestContexts = NativeContextContainerJni.create(registry);
            this.replyContexts = NativeContextContainerJni.create(registry);
            this.oneWay = oneWay;
            this.body = body;
        }

        void release() {
            Handles.remove(requestContexts);
            Handles.remove(replyContexts);
        }
    }

    static Request request(long op) throws BusException {
        return (Request) Handles.get(op);
    }

    static Object[] read(NativeServerOperation self, long op, long[] inCache, long[] outCache,
                         QName inputWrapper, QName[] inputNames, int[] inputTypes, Object[] inputParts,
                         QName outputWrapper, QName[] outputNames, int[] outputTypes,
                         Object[] outputParts) throws ReadException, BusException {
        Request r = request(op);
        r.outputWrapper = outputWrapper;
        return PartCodec.readParts(r.body, inputWrapper, inputNames, inputTypes, inputParts);
    }

    static void write(NativeServerOperation self, long op, long[] outCache, QName[] outputNames,
                      int[] outputTypes, Object[] outputParts) throws WriteException, BusException {
        Request r = request(op);
        if (!r.oneWay) {
            Element reply = PartCodec.newBody(SOAP_ENV, "Body");
            PartCodec.writeParts(reply, r.outputWrapper, outputNames, outputTypes, outputParts);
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
