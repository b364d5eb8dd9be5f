/*
 * Stand-in for the maker's WSDL and schema model library: a built-in type of XML Schema.
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;

public class PrimitiveType extends SchemaType {
    public PrimitiveType(QName qname) {
        super(qname, PRIMITIVE);
    }
}
