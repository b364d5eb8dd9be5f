/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL port type, seen through a binding or alone.
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.service.InterfaceNode;
import com.gallerel.webservices.wsdl.service.Node;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.PortType;

public class InterfaceImpl implements InterfaceNode {
    private final PortType portType;
    private final List operations = new ArrayList();

    InterfaceImpl(PortType portType, Binding binding, Model model) {
        this.portType = portType;
        for (Iterator i = portType.getOperations().iterator(); i.hasNext();) {
            Operation op = (Operation) i.next();
            BindingOperation bop = null;
            if (binding != null) {
                bop = binding.getBindingOperation(op.getName(),
                    op.getInput() == null ? null : op.getInput().getName(),
                    op.getOutput() == null ? null : op.getOutput().getName());
            }
            operations.add(new OperationImpl(op, bop, portType.getQName(), model));
        }
    }

    public QName getQName() {
        return Model.toQName(portType.getQName());
    }

    public Iterator getOperations() {
        return operations.iterator();
    }

    public String getNodeType() {
        return Node.INTERFACE_NODE;
    }
}
