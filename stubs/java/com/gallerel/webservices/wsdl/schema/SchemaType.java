/*
 * Stand-in for the maker's WSDL and schema model library: the root of the schema model.
 * getType() tells the kind of node, and each kind is its own class.
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.TypeNode;

public class SchemaType implements TypeNode {
    public static final int SIMPLE_TYPE = 1;
    public static final int COMPLEX_TYPE = 2;
    public static final int ELEMENT = 3;
    public static final int PRIMITIVE = 4;
    public static final int ATTRIBUTE = 5;
    public static final int RESTRICTION = 7;
    public static final int SEQUENCE = 9;
    public static final int CHOICE = 10;
    public static final int ALL = 11;
    public static final int COMPLEX_CONTENT = 12;
    public static final int SIMPLE_CONTENT = 13;
    public static final int EXTENSION = 14;
    public static final int ANY = 16;
    public static final int GROUP = 20;

    private QName qname;
    private final int type;
    private SchemaType parent;

    protected SchemaType(QName qname, int type) {
        this.qname = qname;
        this.type = type;
    }

    /** The name of the node; null for an anonymous type or a model group. */
    public QName getQName() {
        return qname;
    }

    void setQName(QName qname) {
        this.qname = qname;
    }

    public int getType() {
        return type;
    }

    public String getNodeType() {
        return Node.TYPE_NODE;
    }

    /** The node this one is declared in (a type, element, content or model group); null for a global one. */
    public SchemaType getParent() {
        return parent;
    }

    void setParent(SchemaType parent) {
        this.parent = parent;
    }

    public String toString() {
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + "[" + qname + "]";
    }
}
