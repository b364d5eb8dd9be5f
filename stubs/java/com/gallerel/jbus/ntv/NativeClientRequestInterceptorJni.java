/*
 * Stand-in for the bus's C++ runtime: the client's request-level interceptor
 * chain (the native of NativeClientRequestInterceptor). It runs around a
 * client call on the part values (cells, as NativeRequestInterceptorJni
 * reads them), in registration order on the request and in reverse order on
 * the reply. When the call fails, each interceptor in reverse order sees the
 * fault until one ends that chain, and the caller gets the failure.
 */
package com.gallerel.jbus.ntv;

import java.util.List;

class NativeClientRequestInterceptorJni {

    /** The call itself: writes the request parts and returns the reply values. */
    interface Call {
        Object[] call() throws Exception;
    }

    /** Runs the chain around a call with the given request parts; returns the reply values it leaves. */
    static Object[] run(List interceptors, long[] contexts, int[] inTypes, Object[] parts, int[] outTypes, Call call)
        throws Exception {
        if (interceptors.isEmpty()) {
            return call.call();
        }
        InterceptorChain chain = new InterceptorChain(interceptors);
        chain.requestContexts = contexts[0];
        chain.replyContexts = contexts[1];
        chain.last = call;
        chain.parts = parts;
        chain.inTypes = inTypes;
        chain.outTypes = outTypes;
        chain.inParts = cells(parts, parts.length);
        chain.outParts = cells(null, outTypes.length);
        try {
            invoke(chain);
            return NativeRequestInterceptorJni.getPartValues(null, chain.outParts, outTypes);
        } finally {
            chain.release();
            for (int i = 0; i < chain.inParts.length; i++) {
                Handles.remove(chain.inParts[i]);
            }
            for (int i = 0; i < chain.outParts.length; i++) {
                Handles.remove(chain.outParts[i]);
            }
        }
    }

    /** New part cells holding the parts' Java values (none: null). */
    private static long[] cells(Object[] parts, int count) throws Exception {
        long[] cells = new long[count];
        for (int i = 0; i < count; i++) {
            cells[i] = Handles.put(new Object[] {parts == null ? null : NativeRequestInterceptorJni.value(parts[i])});
        }
        return cells;
    }

    private static void invoke(InterceptorChain chain) throws Exception {
        ((NativeClientRequestInterceptor) chain.interceptor(chain.index)).interceptInvoke(chain.requestContexts,
            chain.replyContexts, chain.inParts, chain.inTypes, chain.outParts, chain.outTypes, chain.callbacks);
    }

    /** The next interceptor, or at the end the call with the request values the interceptors left. */
    static void nextInterceptor(NativeClientRequestInterceptor self, long[] callbacks) throws Exception {
        InterceptorChain chain = InterceptorChain.of(callbacks);
        if (++chain.index < chain.interceptors.size()) {
            invoke(chain);
            return;
        }
        NativeRequestInterceptorJni.setParts(chain.inParts, chain.parts);
        Object[] values;
        try {
            values = ((Call) chain.last).call();
        } catch (Exception e) {
            for (int i = chain.interceptors.size() - 1; i >= 0; i--) {
                if (!((NativeClientRequestInterceptor) chain.interceptor(i)).interceptFault(chain.requestContexts,
                                                                                         chain.replyContexts)) {
                    break;
                }
            }
            throw e;
        }
        for (int i = 0; i < values.length; i++) {
            NativeRequestInterceptorJni.cell(chain.outParts[i])[0] = values[i];
        }
    }
}
