/*
 * Stand-in for the maker's WSDL and schema model library: xsd:simpleType: a restriction (kind 0),
 * a list (kind 1) or a union (kind 2).
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;

public class SimpleType extends SchemaType {
    public static final int RESTRICTION_KIND = 0;
    public static final int LIST_KIND = 1;
    public static final int UNION_KIND = 2;

    private int kind;
    private TypeRestriction restriction;
    private SchemaType listType;
    private SchemaType[] unionTypes = new SchemaType[0];

    public SimpleType(QName name) {
        super(name, SIMPLE_TYPE);
    }

    public int getKind() {
        return kind;
    }

    public TypeRestriction getRestriction() {
        return restriction;
    }

    void setRestriction(TypeRestriction restriction) {
        this.kind = RESTRICTION_KIND;
        this.restriction = restriction;
        restriction.setParent(this);
    }

    /** The item type of a list. */
    public SchemaType getListType() {
        return listType;
    }

    void setListType(SchemaType listType) {
        this.kind = LIST_KIND;
        this.listType = listType;
    }

    /** The member types of a union, memberTypes first, then the inline ones. */
    public SchemaType[] getUnionTypeArray() {
        return unionTypes;
    }

    void setUnionTypes(SchemaType[] unionTypes) {
        this.kind = UNION_KIND;
        this.unionTypes = unionTypes;
    }

    /** True for a restriction with enumeration facets. */
    public boolean isEnumeration() {
        return restriction != null && !restriction.getEnumerations().isEmpty();
    }
}
