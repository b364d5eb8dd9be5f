package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;

import java.io.IOException;

/**
 * Client side of an Operation. Its input is the writable message it sends and its output the
 * readable message it receives.
 */
public abstract class ClientOperation extends Operation {

    /**
     * default constructor for <code>ClientOperation</code>.
     */
    public ClientOperation() {
        super();
    }

    /**
     * Constructs a <code>ClientOperation</code> with operation name
     * <code>operationName</code>
     * 
     * @param operationName
     *            The operation name as <code>String</code>.
     */
    public ClientOperation(String operationName) {
        super(operationName);
    }

    /**
     * 
     * @return WritableMessage This operation's input message
     */
    public WritableMessage getInputMessage() {
        return getWritableMessage();
    }

    /**
     * @return ReadableMessage This operation's output message
     */
    public ReadableMessage getOutputMessage() {
        // The reply is read from the readable message, so it holds data only after invoke has run.
        return getReadableMessage();
    }
    
    /**
     * Invokes this <code>ClientOperation</code> instance with
     * an <code>Object[]</code> containing the <code>ClientOperation</code>'s inputs.
     * 
     * @param inputs The inputs of the <code>ClientOperation</code>
     * @param ecb
     *            <code>ExceptionCallBack</code> which handles any user
     *            defined exceptions
     * 
     * @return An <code>Object[]</code> containing the outputs of the
     *         <code>ClientOperation</code>
     * 
     * @throws ReadException
     * @throws WriteException
     * @throws IOException
     * @throws Exception
     */
    
    public abstract Object[] invoke(Object[] inputs, ExceptionCallBack ecb)
    throws ReadException, WriteException, IOException, Exception;
}
