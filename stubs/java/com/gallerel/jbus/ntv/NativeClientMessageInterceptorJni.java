/*
 * Stand-in for the bus's C++ runtime: the client's message-level interceptor
 * chain (the native of NativeClientMessageInterceptor). Each interceptor gets
 * the request bytes in one buffer and leaves the reply in another; the last
 * one's next step sends the request and receives the reply.
 */
package com.gallerel.jbus.ntv;

import java.io.OutputStream;
import java.util.List;

class NativeClientMessageInterceptorJni {

    /** Sends request bytes on and returns the reply bytes (null for a one-way call). */
    interface Send {
        byte[] send(byte[] request) throws Exception;
    }

    /** Runs the chain over a request; returns the reply the first interceptor leaves. */
    static byte[] run(List interceptors, long requestContexts, long replyContexts, byte[] request, Send send)
        throws Exception {
        if (interceptors.isEmpty()) {
            return send.send(request);
        }
        InterceptorChain chain = new InterceptorChain(interceptors);
        chain.last = send;
        chain.requestContexts = requestContexts;
        chain.replyContexts = replyContexts;
        try {
            return invoke(chain, 0, request);
        } finally {
            chain.release();
        }
    }

    private static byte[] invoke(InterceptorChain chain, int i, byte[] request) throws Exception {
        chain.index = i;
        chain.in[i] = Handles.put(new MessageBuffer(request));
        chain.out[i] = Handles.put(new MessageBuffer(null));
        ((NativeClientMessageInterceptor) chain.interceptor(i)).interceptInvoke(
            chain.in[i], chain.out[i], chain.requestContexts, chain.replyContexts, chain.callbacks);
        return NativeBufferInputStreamJni.buffer(chain.out[i]).toByteArray();
    }

    /**
     * The next interceptor, or at the end the call itself. A null request is the calling
     * interceptor's buffer unchanged; a null response means its reply buffer.
     */
    static int nextInterceptor(NativeClientMessageInterceptor self, byte[] request, OutputStream response,
                               long[] callbacks) throws Exception {
        InterceptorChain chain = InterceptorChain.of(callbacks);
        int i = chain.index;
        if (request == null) {
            request = NativeBufferInputStreamJni.buffer(chain.in[i]).toByteArray();
        }
        byte[] reply = i + 1 < chain.interceptors.size() ? invoke(chain, i + 1, request)
            : ((Send) chain.last).send(request);
        chain.index = i;
        if (reply == null) {
            reply = new byte[0];
        }
        if (response != null) {
            response.write(reply);
            return reply.length;
        }
        MessageBuffer out = NativeBufferInputStreamJni.buffer(chain.out[i]);
        out.write(0, reply, 0, reply.length);
        out.flush(reply.length);
        return reply.length;
    }
}
