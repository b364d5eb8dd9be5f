/*
 * Stand-in for the maker's WSDL and schema model library: a part of a WSDL message.
 */
package com.gallerel.webservices.wsdl.service;

import com.gallerel.common.util.QName;

public interface MessagePartNode extends Node {
    /** The part name, with no namespace. */
    QName getQName();

    /** The global Element the part names, or the schema type it names. */
    TypeNode getType();
}
