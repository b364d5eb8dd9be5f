/*
 * Stand-in for the maker's reflection library: the schema member behind a bean
 * property of a described class: an element, an attribute, or another schema
 * node (any, group, nested sequence or choice).
 */
package com.gallerel.webservices.reflect.wsdl;

import com.gallerel.webservices.wsdl.schema.Attribute;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;

public class SchemaFieldDescription {

    private final SchemaType member;

    public SchemaFieldDescription(SchemaType member) {
        this.member = member;
    }

    /** The member when it is an element, else null. */
    public Element getElement() {
        return member.getType() == 3 ? (Element) member : null;
    }

    /** The member when it is an attribute, else null. */
    public SchemaType getAttribute() {
        return member.getType() == 5 ? (Attribute) member : null;
    }

    /** The member itself. */
    public SchemaType getSchemaType() {
        return member;
    }
}
