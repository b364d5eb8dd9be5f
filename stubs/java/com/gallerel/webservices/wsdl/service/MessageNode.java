/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL message, with the MIME extension elements of the binding input or output it is used through.
 */
package com.gallerel.webservices.wsdl.service;

import com.gallerel.common.util.QName;
import java.util.Iterator;

public interface MessageNode extends Node {
    /** The MessagePartNodes, in document order. */
    Iterator getParts();

    QName getQName();

    /** The extension elements of the binding input, output or fault (ExtensorNodes); empty outside a binding. */
    Iterator getExtensors();
}
