/*
 * Stand-in for the bus's C++ runtime: the Java server transports of a bus
 * (the natives of NativeTransportCallBack). Each port of a registered servant
 * whose address uses a protocol with a registered transport factory gets a
 * server transport of that factory, activated at the address; the transport
 * hands each request's bytes (a SOAP envelope's XML text) to dispatch, and
 * gets the reply's bytes written to its output stream.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.misc.InputStreamHelper;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ServerTransport;
import com.gallerel.jbus.ServerTransportPolicies;
import com.gallerel.jbus.ServerTransportThreadingResourcesPolicy;
import com.gallerel.jbus.TransportException;
import com.gallerel.jbus.TransportFactory;
import com.gallerel.jbus.runtime.IonaMessageContextImpl;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.MessageContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class NativeTransportCallBackJni {

    /** A port served through a Java server transport; its handle is the callback and work queue. */
    static final class Endpoint {
        final NativeBusJni.BusPeer bus;
        final QName service;
        final String port;
        final String address;
        final TransportFactory factory;
        ServerTransport transport;
        long handle;
        long transportHandle;

        Endpoint(NativeBusJni.BusPeer bus, QName service, String port, String address, TransportFactory factory) {
            this.bus = bus;
            this.service = service;
            this.port = port;
            this.address = address;
            this.factory = factory;
        }
    }

    static Endpoint endpoint(long cb) throws BusException {
        return (Endpoint) Handles.get(cb);
    }

    /** Activates a server transport for each served port that has none and whose protocol has a factory. */
    static void activate(NativeBusJni.BusPeer peer) throws BusException {
        List started = new ArrayList();
        synchronized (peer) {
            for (Iterator it = peer.services.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                QName service = (QName) entry.getKey();
                Element svc = NativeBusJni.serviceElement((Document) ((Object[]) entry.getValue())[1],
                                                          service.getLocalPart());
                NodeList ports = svc.getElementsByTagNameNS(NativeBusJni.WSDL_NS, "port");
                for (int i = 0; i < ports.getLength(); i++) {
                    String port = ((Element) ports.item(i)).getAttribute("name");
                    String address = NativeBusJni.address((Element) ports.item(i));
                    TransportFactory tf = NativeBusJni.transportFactory(peer, address);
                    String key = NativeBusJni.key(service, port);
                    if (tf != null && peer.find(service, port) != null && !peer.endpoints.containsKey(key)) {
                        Endpoint e = new Endpoint(peer, service, port, address, tf);
                        peer.endpoints.put(key, e);
                        started.add(e);
                    }
                }
            }
        }
        for (Iterator it = started.iterator(); it.hasNext();) {
            start((Endpoint) it.next());
        }
    }

    /**
     * Creates and activates the transport; its run() is called here when the transport drives its
     * own threads, else on a new bus thread.
     */
    private static void start(Endpoint e) throws BusException {
        e.handle = Handles.put(e);
        try {
            e.transport = e.factory.createServerTransport();
            e.transportHandle = Handles.put(e.transport);
            e.transport.activate(e.address, new QName(e.service.getNamespaceURI(), e.port),
                                 String.valueOf(e.bus.handle), new NativeTransportCallBack(e.handle, e.transportHandle),
                                 new NativeWorkQueue(e.handle));
            ServerTransportPolicies policies = e.factory.getServerTransportPolicies();
            if (policies != null && policies.getThreadingResourcesPolicy()
                == ServerTransportThreadingResourcesPolicy.TRANSPORT_DRIVEN) {
                e.transport.run();
            } else {
                Thread t = new Thread(() -> {
                    try {
                        e.transport.run();
                    } catch (TransportException ex) {
                        JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, ex);
                    }
                }, "bus-transport " + e.address);
                t.setDaemon(true);
                t.start();
            }
        } catch (TransportException ex) {
            synchronized (e.bus) {
                e.bus.endpoints.remove(NativeBusJni.key(e.service, e.port));
            }
            Handles.remove(e.handle);
            Handles.remove(e.transportHandle);
            throw new NativeBusException(ex, 0);
        }
    }

    /** Deactivates, shuts down and destroys the transports of a service and/or protocol (null: any). */
    static void deactivate(NativeBusJni.BusPeer peer, QName service, String protocol) {
        List stopped = new ArrayList();
        synchronized (peer) {
            for (Iterator it = peer.endpoints.values().iterator(); it.hasNext();) {
                Endpoint e = (Endpoint) it.next();
                if ((service == null || service.equals(e.service))
                    && (protocol == null || e.address.startsWith(protocol + ":"))) {
                    it.remove();
                    stopped.add(e);
                }
            }
        }
        for (Iterator it = stopped.iterator(); it.hasNext();) {
            Endpoint e = (Endpoint) it.next();
            try {
                e.transport.deactivate();
                e.transport.shutdown();
                e.factory.destroyServerTransport(e.transport);
            } catch (TransportException ex) {
                JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, ex);
            } finally {
                Handles.remove(e.handle);
                Handles.remove(e.transportHandle);
            }
        }
    }

    /** Serves the request bytes; the reply goes to the transport's output stream, then postDispatch. */
    static void dispatch(long cb, InputStream message, long dispatchInfo) throws Exception {
        Endpoint e = endpoint(cb);
        try {
            byte[] reply = NativeServerOperationJni.serve(e.bus, e.service, e.port, dispatchInfo,
                                                          InputStreamHelper.streamToByteArray(message), null);
            if (reply != null) {
                MessageContext ctx = new IonaMessageContextImpl(new NativeDispatchInfo(dispatchInfo));
                OutputStream os = e.transport.getOutputStream(ctx);
                os.write(reply);
                os.flush();
                e.transport.postDispatch(os, ctx);
            }
        } finally {
            NativeServerOperationJni.Request r = (NativeServerOperationJni.Request) Handles.remove(dispatchInfo);
            if (r != null) {
                r.release();
            }
        }
    }

    /** A new request of the endpoint, whose contexts the transport may fill before dispatch. */
    static long getDispatchInfo(long cb) throws BusException {
        Endpoint e = endpoint(cb);
        return Handles.put(new NativeServerOperationJni.Request(NativeContextRegistryJni.registry(e.bus.registry),
                                                                 false, null));
    }

    static void transportActivated(long cb) throws BusException {
        endpoint(cb);
    }

    static void transportDeactivated(long cb) throws BusException {
        endpoint(cb);
    }

    static void transportActivationFailed(long cb, TransportException ex) throws BusException {
        JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR,
                                      "Transport at " + endpoint(cb).address + " failed to activate", ex);
    }

    static void transportShutdownComplete(long cb, long serverTransport) {
        Handles.remove(serverTransport);
    }
}
