/*
 * Stand-in for the maker's reflection library: the Java value of an xsd:anyType
 * part, a value together with the name of its schema type.
 */
package com.gallerel.webservices.reflect.types;

import javax.xml.namespace.QName;

public class AnyType {

    private QName schemaTypeName;
    private Object type;

    public QName getSchemaTypeName() {
        return schemaTypeName;
    }

    public Object getType() {
        return type;
    }

    public void setType(QName schemaTypeName, Object type) {
        this.schemaTypeName = schemaTypeName;
        this.type = type;
    }
}
