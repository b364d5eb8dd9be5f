/*
 * Stand-in for the maker's WSDL and schema model library: xsd:extension: the base type, the content model
 * added to it (getKind(), null when none) and the attributes added.
 */
package com.gallerel.webservices.wsdl.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExtensionType extends SchemaType {
    private SchemaType base;
    private SchemaType kind;
    private final List attributes = new ArrayList();

    public ExtensionType() {
        super(null, EXTENSION);
    }

    ExtensionType(int type) {
        super(null, type);
    }

    public SchemaType getBase() {
        return base;
    }

    void setBase(SchemaType base) {
        this.base = base;
    }

    public SchemaType getKind() {
        return kind;
    }

    void setKind(SchemaType kind) {
        this.kind = kind;
        if (kind != null) {
            kind.setParent(this);
        }
    }

    public Iterator getAttributeList() {
        return attributes.iterator();
    }

    void addAttribute(SchemaType attribute) {
        attributes.add(attribute);
        attribute.setParent(this);
    }
}
