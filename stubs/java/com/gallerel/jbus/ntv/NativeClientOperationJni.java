/*
 * Stand-in for the bus's C++ runtime: a client call (the native of
 * NativeClientOperation). The request parts are written into a body, the
 * servant registered for the port's service and port on a bus of this JVM is
 * dispatched on a worker thread with the request's contexts and the caller's
 * transaction, and its reply, declared fault or failure comes back to the
 * caller. One-way calls are not waited for.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.FaultException;
import com.gallerel.jbus.ntv.transaction.NativeTransactionSystemJni;
import com.gallerel.jbus.runtime.ExceptionCallBack;
import com.gallerel.jbus.types.TypeHandler;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.w3c.dom.Element;

class NativeClientOperationJni {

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
        NativeBusJni.BusPeer server = client.bus;
        NativeServant servant = server.find(client.service, client.port);
        for (Iterator it = NativeBusJni.BUSES.iterator(); servant == null && it.hasNext();) {
            server = (NativeBusJni.BusPeer) it.next();
            servant = server.find(client.service, client.port);
        }
        if (servant == null) {
            throw new NativeBusException("No servant is registered for service " + client.service
                                         + " port " + client.port, 0);
        }
        Element body = PartCodec.newBody(NativeServerOperationJni.SOAP_ENV, "Body");
        PartCodec.writeParts(body, inputWrapper, inputNames, inputTypes, inputParts);
        long[] current = NativeContextRegistryJni.getContextCurrent(null, client.bus.registry);
        NativeServerOperationJni.Request r = new NativeServerOperationJni.Request(
            NativeContextRegistryJni.registry(server.registry), isOneWay, body);
        NativeContextContainerJni.copy(current[0], r.requestContexts);
        long op = Handles.put(r);
        Object tx = NativeTransactionSystemJni.currentTransaction();
        NativeServant target = servant;
        Future done = WORKERS.submit(() -> dispatch(target, op, operationName, r, tx));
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
        Element reply = r.reply != null ? r.reply : PartCodec.newBody(NativeServerOperationJni.SOAP_ENV, "Body");
        return PartCodec.readParts(reply, outputWrapper, outputNames, outputTypes, outputParts);
    }

    private static void dispatch(NativeServant servant, long op, String operationName,
                                 NativeServerOperationJni.Request r, Object tx) {
        NativeContextRegistryJni.setDispatching(new long[] {r.requestContexts, r.replyContexts});
        NativeTransactionSystemJni.associate(tx);
        try {
            TypeHandler fault = servant.dispatch(new NativeServerOperation(op, operationName));
            if (fault != null) {
                Element detail = PartCodec.newBody(NativeServerOperationJni.SOAP_ENV, "detail");
                PartCodec.writeFault(detail, fault);
                r.reply = detail;
                r.faultName = fault.getQName();
            }
        } catch (Throwable t) {
            r.failure = t;
        } finally {
            NativeTransactionSystemJni.associate(null);
            NativeContextRegistryJni.setDispatching(null);
            Handles.remove(op);
            if (r.oneWay) {
                r.release();
            }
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
