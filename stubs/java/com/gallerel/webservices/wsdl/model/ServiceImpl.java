/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL service, read from the WSDL or made for a reference.
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.ServiceNode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceImpl implements ServiceNode {
    private final QName qname;
    private final List endpoints = new ArrayList();

    public ServiceImpl(QName qname) {
        this.qname = qname;
    }

    public String getNodeType() {
        return Node.SERVICE_NODE;
    }

    public void addEndpoint(EndpointNode endpoint) {
        endpoints.add(endpoint);
    }

    public Iterator getEndpoints() {
        return endpoints.iterator();
    }

    public QName getQName() {
        return qname;
    }
}
