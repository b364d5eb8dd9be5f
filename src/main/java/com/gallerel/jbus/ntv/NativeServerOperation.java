/*
 * Binds a server operation to a native operation object held as a pointer, and moves its message
 * parts across JNI. read collects part names, types, values and wrapper QNames from the inherited
 * readable and writable messages, hands them to the native read, and returns its result. read also
 * allocates the two native part caches that write reuses, so read must run before write. When the
 * native operation has a request or reply context container, read also publishes the caches and
 * part metadata as properties of the current message context.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ContextContainer;
import com.gallerel.jbus.DispatchLocals;
import com.gallerel.jbus.IonaMessageContext;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.ServerOperation;

public class NativeServerOperation extends ServerOperation
{
    /**
     * Native operation pointer passed to every native call.
     */
    long     cppOperation;
    /**
     * One slot per input part, allocated afresh on each read and published as cpp.request.parts.
     */
    long[]   cppInputCache;
    /**
     * One slot per output part. write passes the array created by the last read, so it is null
     * until read has run.
     */
    long[]   cppOutputCache;

    public NativeServerOperation(long cppOp, String oName)
    {
        super(oName);

        cppOperation = cppOp;
    }

    public Object[] read() throws ReadException, BusException
    {
        cppInputCache = new long[readableMessage.size()];
        cppOutputCache = new long[writableMessage.size()];

        QName[]   inputPartNames = readableMessage.getPartNames();
        int[]     inputPartTypes = readableMessage.getPartTypes();
        Object[] inputPartValues = readableMessage.getPartValues();

        QName[]  outputPartNames  = writableMessage.getPartNames();
        int[]    outputPartTypes  = writableMessage.getPartTypes();
        Object[] outputPartValues = writableMessage.getPartValues();

        // These stay null for a message without a wrapper, and are passed to the native read as
        // null.
        QName inputWrapperName  = null;
        QName outputWrapperName = null;

        if (readableMessage.getWrapper() != null ||
            writableMessage.getWrapper() != null)
        {
            if (readableMessage.getWrapper() != null)
            {
                inputWrapperName =
                    readableMessage.getWrapper().getType().getQName();
            }

            if (writableMessage.getWrapper() != null)
            {
                outputWrapperName =
                    writableMessage.getWrapper().getType().getQName();
            }
        }

        // Properties are set only when the native operation reports a request or reply context
        // container. The current message context must then be an IonaMessageContext, or the cast
        // throws.
        if (getRequestContextContainer(cppOperation) != 0 ||
            getReplyContextContainer(cppOperation) != 0)
        {
            IonaMessageContext ctx =
                (IonaMessageContext)DispatchLocals.getCurrentMessageContext();

            ctx.setProperty("operation.name", operationName);
            ctx.setProperty("server.request.classes",
                            readableMessage.getPartClasses());
            ctx.setProperty("server.response.classes",
                            writableMessage.getPartClasses());
            // The cache arrays themselves are stored, so these properties hold the same arrays
            // that are handed to the native read below.
            ctx.setProperty("cpp.request.parts", cppInputCache);
            ctx.setProperty("request.types", readableMessage.getPartTypes());
            ctx.setProperty("cpp.response.parts", cppOutputCache);
            ctx.setProperty("response.types", writableMessage.getPartTypes());
        }
        
        return read(cppOperation, cppInputCache, cppOutputCache, 
                    inputWrapperName, inputPartNames, inputPartTypes,
                    inputPartValues, outputWrapperName, outputPartNames,
                    outputPartTypes, outputPartValues);
    }

    /**
     * Stores each result in the output message by index, so streams needs at least one entry per
     * output part type, or an ArrayIndexOutOfBoundsException is thrown. The stored values are then
     * read back and sent natively with the output cache from read.
     */
    public void write(Object[] streams) throws WriteException
    {
        QName[] outputPartNames = writableMessage.getPartNames();
        int[] outputPartTypes   = writableMessage.getPartTypes();
        int   i;

        for (i=0; i < outputPartTypes.length; i++)
        {
            writableMessage.setPartValue(i, outputPartTypes[i], streams[i]);
        }

        Object[] outputPartValues = writableMessage.getPartValues();

        write(cppOperation, cppOutputCache, outputPartNames, outputPartTypes,
              outputPartValues);
    }

    /**
     * A zero native pointer means there is no container and yields null; otherwise each call makes
     * a new wrapper.
     */
    public ContextContainer getRequestContextContainer()
    {
        long ptr = getRequestContextContainer(cppOperation);

        if (ptr == 0)
            return null;
        return new NativeContextContainer(ptr);
    }

    public ContextContainer getReplyContextContainer()
    {
        long ptr = getReplyContextContainer(cppOperation);

        if (ptr == 0)
            return null;
        return new NativeContextContainer(ptr);
    }

    public long getCorrelationID()
    {
        return getCorrelationID(cppOperation);
    }

    public boolean isOneWay()
    {
        return isOneWay(cppOperation);
    }


    private native Object[] read(long opObj, long[] inCache, long[] outCache,
                                 QName inputWrapper, QName[] inputPartNames,
                                 int[] inputPartTypes, Object[] inputParts,
                                 QName outputWrapper, QName[] outputPartNames,
                                 int[] outputPartTypes,
                                 Object[] outputParts) throws ReadException, BusException;

    private native void write(long opObj, long[] outCache,
		                      QName[] outPartNames, int[] outPartTypes,
                              Object[] outParts) throws WriteException;

  
    public native long getRequestContextContainer(long opObj);

  
    public native long getReplyContextContainer(long opObj);

    public native long getCorrelationID(long opObj);

    private native boolean isOneWay(long opObj);
}
