/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL operation, with the binding operation's extension elements when seen through a binding.
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.service.MessageNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.OperationNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingOperation;
import javax.wsdl.Fault;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;

public class OperationImpl implements OperationNode {
    private final Operation operation;
    private final BindingOperation bindingOperation;
    private final javax.xml.namespace.QName portType;
    private final Model model;
    private final List extensors;
    private final MessageImpl input;
    private final MessageImpl output;

    OperationImpl(Operation operation, BindingOperation bindingOperation, javax.xml.namespace.QName portType,
                  Model model) {
        this.operation = operation;
        this.bindingOperation = bindingOperation;
        this.portType = portType;
        this.model = model;
        this.extensors = bindingOperation == null ? new ArrayList()
            : ExtensorImpl.wrap(bindingOperation.getExtensibilityElements());
        this.input = operation.getInput() == null ? null
            : new MessageImpl(operation.getInput().getMessage(), bindingOperation == null
                || bindingOperation.getBindingInput() == null ? Collections.EMPTY_LIST
                : bindingOperation.getBindingInput().getExtensibilityElements(), model);
        this.output = operation.getOutput() == null ? null
            : new MessageImpl(operation.getOutput().getMessage(), bindingOperation == null
                || bindingOperation.getBindingOutput() == null ? Collections.EMPTY_LIST
                : bindingOperation.getBindingOutput().getExtensibilityElements(), model);
    }

    public QName getQName() {
        return new QName(portType.getNamespaceURI(), operation.getName());
    }

    public Object getExtensor(QName name) {
        return ExtensorImpl.find(extensors, name);
    }

    /** The part names of the operation's parameterOrder, or null when it has none. */
    public List getParameterOrdering() {
        return operation.getParameterOrdering();
    }

    public OperationType getStyle() {
        return operation.getStyle();
    }

    public MessageNode getInput() {
        return input;
    }

    public MessageNode getOutput() {
        return output;
    }

    public Iterator getFaults() {
        List faults = new ArrayList();
        for (Iterator i = Model.inDocumentOrder(operation.getFaults().values(),
                 model.operationElement(portType, operation.getName()), "fault").iterator(); i.hasNext();) {
            Fault fault = (Fault) i.next();
            BindingFault bf = bindingOperation == null ? null : bindingOperation.getBindingFault(fault.getName());
            faults.add(new MessageImpl(fault.getMessage(),
                bf == null ? Collections.EMPTY_LIST : bf.getExtensibilityElements(), model));
        }
        return faults.iterator();
    }

    public String getNodeType() {
        return Node.OPERATION_NODE;
    }
}
