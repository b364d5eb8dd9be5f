/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL port type.
 */
package com.gallerel.webservices.wsdl.service;

import com.gallerel.common.util.QName;
import java.util.Iterator;

public interface InterfaceNode extends Node {
    QName getQName();

    /** The OperationNodes, in document order. */
    Iterator getOperations();
}
