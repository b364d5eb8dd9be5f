/*
 * Stand-in for the bus's C++ runtime: the natives of NativeBufferOutputStream,
 * writing a MessageBuffer by absolute position; flush sets its length.
 */
package com.gallerel.jbus.ntv;

import java.io.IOException;

class NativeBufferOutputStreamJni {

    static int write(NativeBufferOutputStream self, int pos, byte[] b, int offset, int len, long buf)
        throws IOException {
        return NativeBufferInputStreamJni.buffer(buf).write(pos, b, offset, len);
    }

    static int write(NativeBufferOutputStream self, int pos, int b, long buf) throws IOException {
        return NativeBufferInputStreamJni.buffer(buf).write(pos, new byte[] {(byte) b}, 0, 1);
    }

    static void flush(NativeBufferOutputStream self, int pos, long buf) throws IOException {
        NativeBufferInputStreamJni.buffer(buf).flush(pos);
    }
}
