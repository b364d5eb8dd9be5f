/*
 * Stand-in for the maker's reflection library: a parameter of a method that
 * describes a WSDL operation: a message part, or a child element of a wrapped
 * document-literal part. Its type is 1 (in), 2 (out) or 3 (in/out).
 */
package com.gallerel.webservices.reflect.wsdl;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.reflect.ParameterDescription;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.service.TypeNode;

public class WSDLParameterDescription extends ParameterDescription {

    public static final int IN = 1;
    public static final int OUT = 2;
    public static final int INOUT = 3;

    private final QName qname;
    private final TypeNode typeNode;
    private int type;

    /**
     * @param qname the part name, or the element's name when the part is an element
     * @param typeNode the part's type or element
     */
    public WSDLParameterDescription(String name, QName qname, TypeNode typeNode, int type) {
        super(name);
        this.qname = qname;
        this.typeNode = typeNode;
        this.type = type;
    }

    public QName getQName() {
        return qname;
    }

    public TypeNode getTypeNode() {
        return typeNode;
    }

    public int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    /** The element the parameter is, or null for a part of a schema type. */
    public Object getElement() {
        return typeNode != null && typeNode.getType() == 3 ? (Element) typeNode : null;
    }
}
