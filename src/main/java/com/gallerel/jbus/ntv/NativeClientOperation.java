package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.runtime.ClientOperation;
import com.gallerel.jbus.runtime.ExceptionCallBack;
import com.gallerel.jbus.runtime.Message;

import javax.wsdl.OperationType;

/**
 * One operation invoked on a client port. The writable message holds the request parts (in and
 * in/out), the readable message the reply parts (return first, then out and in/out); the
 * runtime sends the request on the port and reads the reply into the readable message's parts.
 */
public class NativeClientOperation extends ClientOperation {

    private final NativePort port;

    public NativeClientOperation(NativePort port, String operationName, NativeBus bus) {
        super(operationName);
        this.port = port;
    }

    /**
     * @return the reply values in the readable message's part order; an empty array for a one-way
     *         operation, which does not wait for the servant
     * @throws Exception a declared fault as its Java exception, a system fault as a
     *         FaultException
     */
    public Object[] invoke(Object[] inputs, ExceptionCallBack ecb) throws Exception {
        int[] inputPartTypes = writableMessage.getPartTypes();
        for (int i = 0; i < inputPartTypes.length; i++) {
            writableMessage.setPartValue(i, inputPartTypes[i], inputs[i]);
        }
        return invoke(port.getCppPortPtr(), port.getCppClient(), operationName,
                      OperationType.ONE_WAY.equals(getOperationType()),
                      wrapperName(writableMessage), writableMessage.getPartNames(),
                      inputPartTypes, writableMessage.getPartValues(),
                      wrapperName(readableMessage), readableMessage.getPartNames(),
                      readableMessage.getPartTypes(), readableMessage.getPartValues(), ecb);
    }

    private static QName wrapperName(Message message) {
        return message.getWrapper() == null ? null : message.getWrapper().getType().getQName();
    }

    private native Object[] invoke(long cppPort, long cppClient, String operationName,
                                   boolean isOneWay, QName inputWrapper, QName[] inputPartNames,
                                   int[] inputPartTypes, Object[] inputParts,
                                   QName outputWrapper, QName[] outputPartNames,
                                   int[] outputPartTypes, Object[] outputParts,
                                   ExceptionCallBack ecb) throws Exception;
}
