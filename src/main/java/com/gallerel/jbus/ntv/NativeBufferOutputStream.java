package com.gallerel.jbus.ntv;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes go to the native buffer at an absolute position that this stream keeps and passes on
 * every call.
 */
public class NativeBufferOutputStream extends OutputStream
{
    private long cppBinaryBuffer;
    private int pos = 0;

    /**
     * NativeBufferOutputStream constructor
     * @param cppBinaryBuffer C++ buffer pointer
     */
    NativeBufferOutputStream(long cppBinaryBuffer)
    {
        this.cppBinaryBuffer = cppBinaryBuffer;
    }

    /**
     * Return the position
     */
    int position(){
        return pos;
    }

    /**
     * Set the position
     * @param pos
     */
    void setPosition(int pos){
        // The next write goes to this position, so package code can move back or forward within
        // the buffer.
        this.pos = pos;
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[])
     */
    public void write(byte[] b) throws IOException
    {
        // The position moves by the count the native side reports, which need not equal b.length.
        // The remaining bytes are not retried.
        pos += write(pos, b, 0, b.length, cppBinaryBuffer);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException
    {
        // For a single byte, the native side reports how many bytes were written, and the position
        // moves by that count.
        pos += write(pos, b, cppBinaryBuffer);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int offset, int len) throws IOException
    {
        pos += write(pos, b, offset, len, cppBinaryBuffer);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    public void flush() throws IOException
    {
        // The current position is passed along with the buffer when flushing.
        flush(pos, cppBinaryBuffer);
    }

    /**
     * @param pos
     * @param b
     * @param offset
     * @param len
     * @param cppBinaryBuffer
     * @return the number of bytes written
     */
    private native int write(int pos, byte[] b, int offset, int len, long cppBinaryBuffer) throws IOException;

    /**
     * @param pos
     * @param b
     * @param cppBinaryBuffer
     * @return the number of bytes written
     */
    private native int write(int pos, int b, long cppBinaryBuffer) throws IOException;

    /**
     * @param pos
     * @param cppBinaryBuffer
     */
    private native void flush(int pos, long cppBinaryBuffer) throws IOException;
}
