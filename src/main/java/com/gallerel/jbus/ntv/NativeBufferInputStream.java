/*
 * Reads bytes from a native buffer held as a long handle, keeping the read position on the Java
 * side and passing it to a native method on each call. The position advances only by the count a
 * native read reports, and not at all when it returns -1. Marks are pushed onto a stack and reset
 * pops the latest one, so marks nest.
 */
package com.gallerel.jbus.ntv;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public class NativeBufferInputStream extends InputStream
{
	long cppBinaryBuffer;
	int pos = 0;
	/**
	 * Created on the first mark; calling reset before any mark throws NullPointerException.
	 */
	Stack marks = null;
    /**
     * NativeBufferInputStream constructor
     * @param cppBinaryBuffer C++ buffer pointer
     */
    NativeBufferInputStream(long cppBinaryBuffer)
    {
        this.cppBinaryBuffer = cppBinaryBuffer;
    }

    /**
     * @return the current read position
     */
    int position(){
        return pos;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException
    {
        int len = read(pos, b, 0, b.length, cppBinaryBuffer);
        // -1 means end of data, so pos is not moved; reading 4 bytes at pos 10 leaves pos at 14.
        if (len != -1)
            pos += len;
        return len;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    public int available() throws IOException
    {
        return available(pos, cppBinaryBuffer);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException
    {
        int value = read(pos, cppBinaryBuffer);
        if (value != -1)
            pos += 1;
        return value;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int offset, int len) throws IOException
    {
        int l = read(pos, b, offset, len, cppBinaryBuffer);
        if (l != -1)
            pos += l;
        return l;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    public boolean markSupported(){
    	return true;
    }
    
    /* (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    public synchronized void mark(int readlimit){
    	// readlimit is ignored, so a mark stays valid however far the stream reads past it.
    	if (this.marks == null){
    		this.marks = new Stack();
    	}
    	marks.push(new Integer(pos));
    }
    
    /* (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    public synchronized void reset(){
    	// Popping consumes the mark, so a second reset returns to the next older mark, or throws
    	// EmptyStackException when none remain.
    	pos = ((Integer)marks.pop()).intValue(); 
    }

    private native int available(int pos, long cppBinaryBuffer) throws IOException;

    private native int read(int pos, long cppBinaryBuffer) throws IOException;

    private native int read(int pos, byte[] b, int offset, 
    		int length, long cppBinaryBuffer) throws IOException;

}
