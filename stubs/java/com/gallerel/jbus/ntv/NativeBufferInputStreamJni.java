/*
 * Stand-in for the bus's C++ runtime: the natives of NativeBufferInputStream,
 * reading a MessageBuffer by absolute position.
 */
package com.gallerel.jbus.ntv;

import java.io.IOException;

class NativeBufferInputStreamJni {

    static MessageBuffer buffer(long handle) throws IOException {
        try {
            return (MessageBuffer) Handles.get(handle);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    static int available(NativeBufferInputStream self, int pos, long buf) throws IOException {
        return buffer(buf).available(pos);
    }

    static int read(NativeBufferInputStream self, int pos, long buf) throws IOException {
        return buffer(buf).read(pos);
    }

    static int read(NativeBufferInputStream self, int pos, byte[] b, int offset, int length, long buf)
        throws IOException {
        return buffer(buf).read(pos, b, offset, length);
    }
}
