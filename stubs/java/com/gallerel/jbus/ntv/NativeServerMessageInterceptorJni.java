/*
 * Stand-in for the bus's C++ runtime: the server's message-level interceptor
 * chain (the natives of NativeServerMessageInterceptor). The request bytes go
 * through messageReceived in registration order to the dispatch; the reply,
 * or what an interceptor that stopped the request left, goes back through
 * sendMessage of the interceptors that saw the request, in reverse order. A
 * one-way request has no reply.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.types.TypeHandler;

import java.util.List;

class NativeServerMessageInterceptorJni {

    /** Dispatches request bytes; returns the reply bytes and whether they are a fault. */
    interface Dispatch {
        byte[] dispatch(byte[] request) throws Exception;

        boolean isFault();

        /** The reply for a fault that an interceptor mapped from an exception. */
        byte[] fault(TypeHandler h) throws Exception;
    }

    static byte[] run(List interceptors, long dispatchInfo, byte[] request, Dispatch dispatch) throws Exception {
        if (interceptors.isEmpty()) {
            return dispatch.dispatch(request);
        }
        InterceptorChain chain = new InterceptorChain(interceptors);
        chain.last = dispatch;
        chain.operation = dispatchInfo;
        try {
            received(chain, 0, request);
            if (chain.reply == null) {
                return null;
            }
            long reply = Handles.put(new MessageBuffer(chain.reply));
            Handles.remove(chain.in[0]);
            chain.in[0] = reply;
            chain.index = chain.reached - 1;
            ((NativeServerMessageInterceptor) chain.interceptor(chain.index))
                .sendMessage(reply, chain.isFault, dispatchInfo, chain.callbacks);
            return NativeBufferInputStreamJni.buffer(reply).toByteArray();
        } finally {
            chain.release();
        }
    }

    private static void received(InterceptorChain chain, int i, byte[] request) throws Exception {
        chain.index = i;
        chain.reached = i + 1;
        chain.in[i] = Handles.put(new MessageBuffer(request));
        chain.out[i] = Handles.put(new MessageBuffer(null));
        Object[] fault = new Object[1];
        if (!((NativeServerMessageInterceptor) chain.interceptor(i))
            .messageReceived(chain.in[i], chain.out[i], chain.operation, chain.callbacks, fault)) {
            Dispatch dispatch = (Dispatch) chain.last;
            chain.isFault = fault[0] != null;
            chain.reply = chain.isFault ? dispatch.fault((TypeHandler) fault[0])
                : NativeBufferInputStreamJni.buffer(chain.out[i]).toByteArray();
        }
    }

    /** The next interceptor, or at the end the dispatch; a null message is the buffer unchanged. */
    static int nextMessageReceived(NativeServerMessageInterceptor self, byte[] msgIn, long[] callbacks)
        throws Exception {
        InterceptorChain chain = InterceptorChain.of(callbacks);
        int i = chain.index;
        if (msgIn == null) {
            msgIn = NativeBufferInputStreamJni.buffer(chain.in[i]).toByteArray();
        }
        if (i + 1 < chain.interceptors.size()) {
            received(chain, i + 1, msgIn);
        } else {
            Dispatch dispatch = (Dispatch) chain.last;
            chain.reply = dispatch.dispatch(msgIn);
            chain.isFault = dispatch.isFault();
        }
        return chain.reply == null ? 0 : chain.reply.length;
    }

    /** The interceptor before, whose sendMessage reads the reply buffer as the last one left it. */
    static int nextSendMessage(NativeServerMessageInterceptor self, byte[] msgIn, long[] callbacks)
        throws Exception {
        InterceptorChain chain = InterceptorChain.of(callbacks);
        if (chain.index > 0) {
            chain.index--;
            ((NativeServerMessageInterceptor) chain.interceptor(chain.index))
                .sendMessage(chain.in[0], chain.isFault, chain.operation, callbacks);
        }
        return 0;
    }
}
