/*
 * Stand-in for the bus's C++ runtime: a binary message buffer, the bytes of a
 * request or reply that message-level interceptors see through
 * NativeBufferInputStream and NativeBufferOutputStream. Its handle is
 * Handles.put(buffer).
 */
package com.gallerel.jbus.ntv;

public final class MessageBuffer {

    private byte[] data;
    private int size;

    public MessageBuffer(byte[] bytes) {
        data = bytes == null ? new byte[0] : (byte[]) bytes.clone();
        size = data.length;
    }

    public synchronized byte[] toByteArray() {
        byte[] b = new byte[size];
        System.arraycopy(data, 0, b, 0, size);
        return b;
    }

    synchronized int available(int pos) {
        return Math.max(0, size - pos);
    }

    synchronized int read(int pos) {
        return pos >= size ? -1 : data[pos] & 0xff;
    }

    synchronized int read(int pos, byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        if (pos >= size) {
            return -1;
        }
        int n = Math.min(len, size - pos);
        System.arraycopy(data, pos, b, off, n);
        return n;
    }

    synchronized int write(int pos, byte[] b, int off, int len) {
        if (pos + len > data.length) {
            byte[] grown = new byte[Math.max(pos + len, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        System.arraycopy(b, off, data, pos, len);
        size = Math.max(size, pos + len);
        return len;
    }

    /** Commits what was written: the buffer ends at pos. */
    synchronized void flush(int pos) {
        if (pos > data.length) {
            write(pos, new byte[0], 0, 0);
        }
        size = pos;
    }
}
