/*
 * Stand-in for the bus's C++ runtime: the server's request-level interceptor
 * chain (the natives of NativeServerRequestInterceptor). It runs inside
 * NativeServerOperation.read on the request parts, in registration order, and
 * inside write on the reply parts, in reverse order; after a failed dispatch
 * each interceptor, in reverse order, may map the exception to a fault.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.types.TypeHandler;

import java.util.List;

class NativeServerRequestInterceptorJni {

    /** Runs the pre-dispatch chain; false when an interceptor stopped the request. */
    static boolean preDispatch(List interceptors, long op, String operationName) throws Exception {
        InterceptorChain chain = new InterceptorChain(interceptors);
        chain.operation = op;
        chain.operationName = operationName;
        try {
            ((NativeServerRequestInterceptor) chain.interceptor(0)).interceptPreDispatch(op, operationName,
                                                                                       chain.callbacks);
            return chain.passed;
        } finally {
            chain.release();
        }
    }

    static void postDispatch(List interceptors, long requestContexts, long replyContexts) throws Exception {
        InterceptorChain chain = new InterceptorChain(interceptors);
        chain.requestContexts = requestContexts;
        chain.replyContexts = replyContexts;
        chain.index = interceptors.size() - 1;
        try {
            ((NativeServerRequestInterceptor) chain.interceptor(chain.index))
                .interceptPostDispatch(requestContexts, replyContexts, chain.callbacks);
        } finally {
            chain.release();
        }
    }

    /**
     * The fault that the interceptors make of a failed dispatch: an ExceptionHandler, or else the
     * exception to send, possibly another than ex. An interceptor that returns null ends the chain.
     */
    static Object exception(List interceptors, long requestContexts, long replyContexts, Throwable ex) {
        for (int i = interceptors.size() - 1; i >= 0; i--) {
            try {
                TypeHandler h = ((NativeServerRequestInterceptor) interceptors.get(i))
                    .interceptException(requestContexts, replyContexts, ex);
                if (h == null) {
                    break;
                }
                return h;
            } catch (Throwable t) {
                ex = t;
            }
        }
        return ex;
    }

    static void nextInterceptorPreDispatch(NativeServerRequestInterceptor self, long[] callbacks) throws Exception {
        InterceptorChain chain = InterceptorChain.of(callbacks);
        if (++chain.index < chain.interceptors.size()) {
            ((NativeServerRequestInterceptor) chain.interceptor(chain.index))
                .interceptPreDispatch(chain.operation, chain.operationName, callbacks);
        } else {
            chain.passed = true;
        }
    }

    static void nextInterceptorPostDispatch(NativeServerRequestInterceptor self, long[] callbacks)
        throws Exception {
        InterceptorChain chain = InterceptorChain.of(callbacks);
        if (--chain.index >= 0) {
            ((NativeServerRequestInterceptor) chain.interceptor(chain.index))
                .interceptPostDispatch(chain.requestContexts, chain.replyContexts, callbacks);
        }
    }
}
