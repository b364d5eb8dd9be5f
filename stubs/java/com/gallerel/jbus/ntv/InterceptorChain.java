/*
 * Stand-in for the bus's C++ runtime: one run of an interceptor chain. The
 * chain of a call is built from the interceptor factories registered on the
 * bus, in registration order, and its handlers are destroyed after the call.
 * The interceptors hand the chain's handle back to the next* natives in
 * callbacks[0]; index is the interceptor that runs now.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.HandlerConstants;
import com.gallerel.webservices.wsdl.model.ModelCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

final class InterceptorChain {

    static final int CLIENT_MESSAGE = 0;
    static final int SERVER_MESSAGE = 1;
    static final int SERVER_REQUEST = 2;
    static final int CLIENT_REQUEST = 3;

    final List interceptors;
    final long[] callbacks = new long[1];
    int index;
    /** message chains: the buffers each interceptor was handed (in, out) */
    final long[] in;
    final long[] out;
    /** server message chain: how many interceptors saw the request, the reply and whether it is a fault */
    int reached;
    byte[] reply;
    boolean isFault;
    /** the step after the last interceptor */
    Object last;
    /** the context containers of the call (client), the dispatch it runs in (server) */
    long requestContexts;
    long replyContexts;
    long operation;
    /** server request chain: the operation, and whether the last interceptor passed it on */
    String operationName;
    boolean passed;
    /** client request chain: the request parts, and the part cells and types of request and reply */
    Object[] parts;
    long[] inParts;
    int[] inTypes;
    long[] outParts;
    int[] outTypes;

    InterceptorChain(List interceptors) {
        this.interceptors = interceptors;
        in = new long[interceptors.size()];
        out = new long[interceptors.size()];
        callbacks[0] = Handles.put(this);
    }

    static InterceptorChain of(long[] callbacks) throws BusException {
        return (InterceptorChain) Handles.get(callbacks[0]);
    }

    Object interceptor(int i) {
        return interceptors.get(i);
    }

    void release() {
        Handles.remove(callbacks[0]);
        for (int i = 0; i < in.length; i++) {
            Handles.remove(in[i]);
            Handles.remove(out[i]);
        }
    }

    /**
     * The interceptors of one kind that the bus's factories give for a service's port. The
     * configuration holds the service and port names and the bus, and on the server the WSDL model.
     */
    static List build(NativeBusJni.BusPeer peer, int kind, QName service, String port, String wsdl)
        throws Exception {
        List factories;
        synchronized (peer) {
            factories = new ArrayList(peer.interceptorFactories.values());
        }
        List chain = new ArrayList();
        for (Iterator it = factories.iterator(); it.hasNext();) {
            NativeHandlerFactory f = (NativeHandlerFactory) it.next();
            Map config = new HashMap();
            config.put(HandlerConstants.SERVICE_NAME, service);
            config.put(HandlerConstants.PORT_NAME, port);
            config.put(HandlerConstants.BUS, f.bus);
            Object interceptor;
            if (kind == CLIENT_MESSAGE) {
                interceptor = f.createClientMessageInterceptor(true, config);
            } else if (kind == SERVER_MESSAGE) {
                config.put("WSDL_MODEL", ModelCache.get(wsdl, true));
                interceptor = f.createServerMessageInterceptor(true, config);
            } else if (kind == SERVER_REQUEST) {
                interceptor = f.createServerRequestInterceptor(config);
            } else {
                interceptor = f.createClientRequestInterceptor(config);
            }
            if (interceptor != null) {
                chain.add(interceptor);
            }
        }
        return chain;
    }

    /** Runs each interceptor's destroy, which destroys its handler. */
    static void destroy(List chain) {
        for (Iterator it = chain.iterator(); it.hasNext();) {
            Object i = it.next();
            if (i instanceof NativeClientMessageInterceptor) {
                ((NativeClientMessageInterceptor) i).destroy();
            } else if (i instanceof NativeServerMessageInterceptor) {
                ((NativeServerMessageInterceptor) i).destroy();
            } else {
                ((NativeRequestInterceptor) i).destroy();
            }
        }
    }
}
