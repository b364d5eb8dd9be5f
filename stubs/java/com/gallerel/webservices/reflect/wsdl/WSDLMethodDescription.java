/*
 * Stand-in for the maker's reflection library: the Java method of a WSDL
 * operation: its parameters, return value, faults, whether it is wrapped
 * document-literal (the parameters are then the children of the one element
 * part of each message) and whether the binding carries MIME parts.
 */
package com.gallerel.webservices.reflect.wsdl;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.ParameterDescription;
import com.gallerel.webservices.wsdl.service.MessageNode;
import com.gallerel.webservices.wsdl.service.MessagePartNode;
import com.gallerel.webservices.wsdl.service.OperationNode;
import com.gallerel.webservices.wsdl.service.TypeNode;

import java.util.List;

public class WSDLMethodDescription extends com.gallerel.webservices.reflect.MethodDescription {

    private final OperationNode operation;
    private final WSDLParameterDescription[] parameters;
    private final WSDLParameterDescription result;
    private final ClassDescription returnType;
    private final MessageNode[] faults;
    private final MessagePartNode wrappedInput;
    private final MessagePartNode wrappedOutput;
    private final boolean hasMimeParts;

    WSDLMethodDescription(String name, OperationNode operation, List parameters,
                          WSDLParameterDescription result, ClassDescription returnType,
                          List faults, MessagePartNode wrappedInput,
                          MessagePartNode wrappedOutput, boolean hasMimeParts) {
        super(name);
        this.operation = operation;
        this.parameters = (WSDLParameterDescription[])
            parameters.toArray(new WSDLParameterDescription[parameters.size()]);
        this.result = result;
        this.returnType = returnType;
        this.faults = new MessageNode[faults.size()];
        for (int i = 0; i < this.faults.length; i++) {
            SchemaExceptionClassDescription e = (SchemaExceptionClassDescription) faults.get(i);
            exceptions.add(e);
            this.faults[i] = e.getFaultMessage();
        }
        this.wrappedInput = wrappedInput;
        this.wrappedOutput = wrappedOutput;
        this.hasMimeParts = hasMimeParts;
    }

    public OperationNode getOperation() {
        return operation;
    }

    public ParameterDescription[] getParameterDescriptions() {
        return (ParameterDescription[]) parameters.clone();
    }

    /** The element name of the return value, or null when it is a part of a schema type. */
    public QName getReturnQName() {
        return result == null || result.getElement() == null ? null : result.getQName();
    }

    /** The name of the return part (or element), or null for a void method. */
    public QName getReturnName() {
        return result == null ? null : result.getQName();
    }

    public TypeNode getReturnTypeNode() {
        return result == null ? null : result.getTypeNode();
    }

    /** The return class; its name is "void" when there is no return value. */
    public ClassDescription getReturnType() {
        return returnType;
    }

    public MessageNode[] getExceptionMessages() {
        return (MessageNode[]) faults.clone();
    }

    public boolean isWrappedDocStyle() {
        return wrappedInput != null;
    }

    public MessagePartNode getWrappedInputMessagePartNode() {
        return wrappedInput;
    }

    public MessagePartNode getWrappedOutputMessagePartNode() {
        return wrappedOutput;
    }

    public boolean getHasMimeParts() {
        return hasMimeParts;
    }
}
