/*
 * Stand-in for the maker's WSDL and schema model library: an extension element of a WSDL node, over its DOM.
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.ext.corba.CORBAExtensions;
import com.gallerel.webservices.wsdl.service.ExtensorNode;
import com.gallerel.webservices.wsdl.service.Node;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.extensions.UnknownExtensibilityElement;

public class ExtensorImpl implements ExtensorNode {
    private final org.w3c.dom.Element element;
    private Object typed;

    public ExtensorImpl(org.w3c.dom.Element element) {
        this.element = element;
    }

    /** The extension elements of a wsdl4j node, wrapped, in document order. */
    static List wrap(List extensibilityElements) {
        List list = new ArrayList();
        for (Iterator i = extensibilityElements.iterator(); i.hasNext();) {
            Object ext = i.next();
            if (ext instanceof UnknownExtensibilityElement) {
                list.add(new ExtensorImpl(((UnknownExtensibilityElement) ext).getElement()));
            }
        }
        return list;
    }

    /** The extension of that name among extensors: a CORBA binding object, else the ExtensorImpl. */
    static Object find(List extensors, QName name) {
        ExtensorImpl ext = findNode(extensors, name);
        return ext == null ? null : ext.typed();
    }

    static ExtensorImpl findNode(List extensors, QName name) {
        for (Iterator i = extensors.iterator(); i.hasNext();) {
            ExtensorImpl ext = (ExtensorImpl) i.next();
            if (ext.getQName().equals(name)) {
                return ext;
            }
        }
        return null;
    }

    synchronized Object typed() {
        if (typed == null) {
            typed = CORBAExtensions.create(element);
            if (typed == null) {
                typed = this;
            }
        }
        return typed;
    }

    public QName getQName() {
        return new QName(element.getNamespaceURI(), element.getLocalName());
    }

    public String getAttribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public org.w3c.dom.Element getElement() {
        return element;
    }

    public String getNodeType() {
        return Node.EXTENSOR_NODE;
    }
}
