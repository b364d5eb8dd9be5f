/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL operation, seen through a binding or a port type.
 */
package com.gallerel.webservices.wsdl.service;

import com.gallerel.common.util.QName;
import java.util.Iterator;

public interface OperationNode extends Node {
    QName getQName();

    /** The binding operation's extension element of that name, or null. */
    Object getExtensor(QName name);

    javax.wsdl.OperationType getStyle();

    MessageNode getInput();

    MessageNode getOutput();

    /** The fault MessageNodes, in document order. */
    Iterator getFaults();
}
