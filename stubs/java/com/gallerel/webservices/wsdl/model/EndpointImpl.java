/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL port, read from the WSDL or made for a reference.
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.service.BindingNode;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.Node;
import java.util.ArrayList;
import java.util.List;

public class EndpointImpl implements EndpointNode {
    private final QName qname;
    private final BindingImpl binding;
    private final List extensors;

    public EndpointImpl(QName qname, BindingImpl binding) {
        this(qname, binding, new ArrayList());
    }

    EndpointImpl(QName qname, BindingImpl binding, List extensors) {
        this.qname = qname;
        this.binding = binding;
        this.extensors = extensors;
    }

    public String getNodeType() {
        return Node.ENDPOINT_NODE;
    }

    public QName getQName() {
        return qname;
    }

    public BindingNode getBinding() {
        return binding;
    }

    public Object getExtensor(QName name) {
        return ExtensorImpl.find(extensors, name);
    }

    public String getExtensorValue(QName name, String attribute) {
        ExtensorImpl ext = ExtensorImpl.findNode(extensors, name);
        return ext == null ? null : ext.getAttribute(attribute);
    }
}
