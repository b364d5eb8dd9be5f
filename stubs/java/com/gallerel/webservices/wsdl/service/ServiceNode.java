/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL service.
 */
package com.gallerel.webservices.wsdl.service;

import com.gallerel.common.util.QName;
import java.util.Iterator;

public interface ServiceNode extends Node {
    void addEndpoint(EndpointNode endpoint);

    Iterator getEndpoints();

    QName getQName();
}
