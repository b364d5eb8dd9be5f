/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL port.
 */
package com.gallerel.webservices.wsdl.service;

import com.gallerel.common.util.QName;

public interface EndpointNode extends Node {
    QName getQName();

    BindingNode getBinding();

    Object getExtensor(QName name);

    /** The value of an attribute of the port's extension element of that name, or null. */
    String getExtensorValue(QName name, String attribute);
}
