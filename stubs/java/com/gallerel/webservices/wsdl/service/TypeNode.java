/*
 * Stand-in for the maker's WSDL and schema model library: a schema node (type, element, attribute, model group).
 */
package com.gallerel.webservices.wsdl.service;

import com.gallerel.common.util.QName;

public interface TypeNode extends Node {
    QName getQName();

    /** The kind of node: see SchemaType. */
    int getType();
}
