/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL binding.
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.service.BindingNode;
import com.gallerel.webservices.wsdl.service.InterfaceNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.OperationNode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Binding;

public class BindingImpl implements BindingNode {
    private final Binding binding;
    private final Model model;
    private final List extensors;
    private InterfaceImpl portType;

    BindingImpl(Binding binding, Model model) {
        this.binding = binding;
        this.model = model;
        this.extensors = ExtensorImpl.wrap(binding.getExtensibilityElements());
    }

    public QName getQName() {
        return Model.toQName(binding.getQName());
    }

    public String getNodeType() {
        return Node.BINDING_NODE;
    }

    public Object getExtensor(QName name) {
        return ExtensorImpl.find(extensors, name);
    }

    public Iterator getExtensors() {
        return extensors.iterator();
    }

    public synchronized InterfaceNode getInterface() {
        if (portType == null && binding.getPortType() != null) {
            portType = new InterfaceImpl(binding.getPortType(), binding, model);
        }
        return portType;
    }

    /** The operations of that local name (a namespace, when given, must be the binding's). */
    public List getOperation(QName name) {
        List list = new ArrayList();
        String ns = name.getNamespaceURI();
        if (ns.length() > 0 && !ns.equals(binding.getQName().getNamespaceURI())) {
            return list;
        }
        InterfaceNode intf = getInterface();
        for (Iterator i = intf == null ? list.iterator() : intf.getOperations(); i.hasNext();) {
            OperationNode op = (OperationNode) i.next();
            if (op.getQName().getLocalPart().equals(name.getLocalPart())) {
                list.add(op);
            }
        }
        return list;
    }
}
