/*
 * Stand-in for the maker's WSDL and schema model library: xsd:simpleContent; getKind() is its ExtensionType or TypeRestriction.
 */
package com.gallerel.webservices.wsdl.schema;

public class SimpleContentType extends SchemaType {
    private SchemaType kind;

    public SimpleContentType() {
        super(null, SIMPLE_CONTENT);
    }

    public SchemaType getKind() {
        return kind;
    }

    void setKind(SchemaType kind) {
        this.kind = kind;
        kind.setParent(this);
    }

    public ExtensionType getKindAsExtension() {
        return kind != null && kind.getType() == EXTENSION ? (ExtensionType) kind : null;
    }

    public TypeRestriction getKindAsRestriction() {
        return kind instanceof TypeRestriction ? (TypeRestriction) kind : null;
    }
}
