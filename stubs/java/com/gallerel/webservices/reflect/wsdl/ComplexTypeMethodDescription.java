/*
 * Stand-in for the maker's reflection library: an accessor (get, set or isSet)
 * of a class described from a schema type, with the member it reads or writes.
 */
package com.gallerel.webservices.reflect.wsdl;

import com.gallerel.webservices.reflect.MethodDescription;

public class ComplexTypeMethodDescription extends MethodDescription {

    private final SchemaFieldDescription field;

    public ComplexTypeMethodDescription(String name, SchemaFieldDescription field) {
        super(name);
        this.field = field;
    }

    /** The SchemaFieldDescription of the member. */
    public Object getRelatedField() {
        return field;
    }
}
