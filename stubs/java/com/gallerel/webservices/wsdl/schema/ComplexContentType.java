/*
 * Stand-in for the maker's WSDL and schema model library: xsd:complexContent; getKind() is its ExtensionType or TypeRestriction.
 */
package com.gallerel.webservices.wsdl.schema;

public class ComplexContentType extends SchemaType {
    private SchemaType kind;

    public ComplexContentType() {
        super(null, COMPLEX_CONTENT);
    }

    public SchemaType getKind() {
        return kind;
    }

    void setKind(SchemaType kind) {
        this.kind = kind;
        kind.setParent(this);
    }
}
