/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL binding.
 */
package com.gallerel.webservices.wsdl.service;

import com.gallerel.common.util.QName;
import java.util.Iterator;
import java.util.List;

public interface BindingNode extends Node {
    QName getQName();

    /** The binding's extension element of that name (a CORBA binding element, else an ExtensorNode), or null. */
    Object getExtensor(QName name);

    /** The binding's extension elements as ExtensorNodes, in document order. */
    Iterator getExtensors();

    /** The port type, seen through this binding. */
    InterfaceNode getInterface();

    /** The binding operations of that name (namespace: the binding's target namespace). */
    List getOperation(QName name);
}
