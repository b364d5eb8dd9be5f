/*
 * Base for a named operation. It holds a name fixed at construction, a settable operation type,
 * and one readable and one writable message created with each instance and exposed through
 * getters.
 */
package com.gallerel.jbus.runtime;

import javax.wsdl.OperationType;

public abstract class Operation {
    /**
     * String keys shared by callers; this class itself only declares them.
     */
    public static final String REQUEST_TYPES = "request.types";

    public static final String RESPONSE_TYPES = "response.types";

    public static final String CPP_REQUEST_PARTS = "cpp.request.parts";

    public static final String CPP_RESPONSE_PARTS = "cpp.response.parts";

    protected final String operationName;

    protected OperationType operationType;

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    /**
     * Both messages are created when the instance is built, so the getters return the same objects
     * for the life of the operation unless a subclass reassigns these protected fields.
     */
    protected ReadableMessage readableMessage = new ReadableMessage();

    protected WritableMessage writableMessage = new WritableMessage();

    /**
     * Leaves operationName null; getOperationName then returns null.
     */
    public Operation() {
        this.operationName = null;
    }

    public Operation(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public ReadableMessage getReadableMessage() {
        return readableMessage;
    }

    public WritableMessage getWritableMessage() {
        return writableMessage;
    }
}
