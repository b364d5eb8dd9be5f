/*
 * Stand-in for the maker's WSDL and schema model library: a node that holds a content model (a complex type or a named group):
 * getKind() is a SequenceType, ChoiceType, ContainerType (all), ComplexContentType,
 * SimpleContentType or Group, or null for empty content.
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;

public class ModelGroupHolderType extends SchemaType {
    private SchemaType kind;

    protected ModelGroupHolderType(QName qname, int type) {
        super(qname, type);
    }

    public SchemaType getKind() {
        return kind;
    }

    void setKindType(SchemaType kind) {
        this.kind = kind;
        if (kind != null && kind.getParent() == null) {
            kind.setParent(this);
        }
    }

    void setKindTypeOnly(SchemaType kind) {
        this.kind = kind;
        setParent(kind.getParent());
    }

    public ChoiceType getKindAsChoice() {
        return kind instanceof ChoiceType ? (ChoiceType) kind : null;
    }

    public SequenceType getKindAsSequence() {
        return kind instanceof SequenceType ? (SequenceType) kind : null;
    }

    public ContainerType getKindAsContainer() {
        return kind instanceof ContainerType ? (ContainerType) kind : null;
    }

    public Group getKindAsGroup() {
        return kind instanceof Group ? (Group) kind : null;
    }

    public ComplexContentType getKindAsComplexContent() {
        return kind instanceof ComplexContentType ? (ComplexContentType) kind : null;
    }

    public SimpleContentType getKindAsSimpleContent() {
        return kind instanceof SimpleContentType ? (SimpleContentType) kind : null;
    }
}
