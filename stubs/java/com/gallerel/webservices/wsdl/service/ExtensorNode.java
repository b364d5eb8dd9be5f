/*
 * Stand-in for the maker's WSDL and schema model library: an extension element of a WSDL node.
 */
package com.gallerel.webservices.wsdl.service;

import com.gallerel.common.util.QName;

public interface ExtensorNode extends Node {
    QName getQName();

    /** The attribute of that local name, or null. */
    String getAttribute(String name);

    org.w3c.dom.Element getElement();
}
