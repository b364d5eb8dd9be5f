/*
 * Stand-in for the maker's WSDL and schema model library: reads the CORBA binding's extension
 * elements and its type mapping from their DOM.
 *   <corba:binding repositoryID="IDL:Foo:1.0" bases="IDL:Base:1.0 ..."/>
 *   <corba:operation name="op"> <corba:param name="a" mode="in" idltype="corba:long"/>
 *     <corba:return name="return" idltype="..."/> <corba:raises exception="ns:Ex"/> </corba:operation>
 *   <corba:address location="IOR:..."/>  <corba:policy poaname="..." serviceid="..." persistent="true"/>
 *   <corba:typeMapping targetNamespace="..."> struct, exception (corba:member name idltype),
 *     union (discriminator; corba:unionbranch name idltype with corba:case label), sequence
 *     (elemtype, bound), enum (corba:enumerator value), fixed (digits, scale) </corba:typeMapping>
 */
package com.gallerel.webservices.wsdl.ext.corba;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.ext.corba.types.CORBAException;
import com.gallerel.webservices.wsdl.ext.corba.types.CORBATypeNode;
import com.gallerel.webservices.wsdl.ext.corba.types.CaseType;
import com.gallerel.webservices.wsdl.ext.corba.types.Enumerator;
import com.gallerel.webservices.wsdl.ext.corba.types.Fixed;
import com.gallerel.webservices.wsdl.ext.corba.types.MemberType;
import com.gallerel.webservices.wsdl.ext.corba.types.Sequence;
import com.gallerel.webservices.wsdl.ext.corba.types.Struct;
import com.gallerel.webservices.wsdl.ext.corba.types.Union;
import com.gallerel.webservices.wsdl.ext.corba.types.UnionBranch;
import com.gallerel.webservices.wsdl.util.CORBAConstants;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CORBAExtensions {
    /** The CORBA extension an element stands for, or null when it is none. */
    public static Object create(Element e) {
        if (!CORBAConstants.NS_URI_CORBA.equals(e.getNamespaceURI())) {
            return null;
        }
        String kind = e.getLocalName();
        if ("address".equals(kind)) {
            return new CORBAAddress(attr(e, "location"));
        } else if ("policy".equals(kind)) {
            return new CORBAPolicy(e.hasAttribute("poaname") ? e.getAttribute("poaname") : "WSORB",
                                   attr(e, "serviceid"), "true".equals(e.getAttribute("persistent")));
        } else if ("binding".equals(kind)) {
            String bases = e.getAttribute("bases").trim();
            return new CORBABinding(attr(e, "repositoryID"), bases.length() == 0 ? new String[0] : bases.split("\\s+"));
        } else if ("operation".equals(kind)) {
            CORBAOperation op = new CORBAOperation(attr(e, "name"));
            for (Iterator i = children(e).iterator(); i.hasNext();) {
                Element c = (Element) i.next();
                if ("param".equals(c.getLocalName())) {
                    op.params.add(new CORBAParamType(attr(c, "name"), qname(c, "idltype"), attr(c, "mode")));
                } else if ("return".equals(c.getLocalName())) {
                    op.returnParam = new CORBAArgType(attr(c, "name"), qname(c, "idltype"));
                } else if ("raises".equals(c.getLocalName())) {
                    op.exceptions.add(new CORBARaisesType(qname(c, "exception")));
                }
            }
            return op;
        }
        return null;
    }

    /** Puts the types of a corba:typeMapping element into types, by name. */
    public static void readTypeMapping(Element mapping, String targetNamespace, Map types) {
        if (!CORBAConstants.NE_CORBA_TYPEMAPPING.equals(new QName(mapping.getNamespaceURI(), mapping.getLocalName()))) {
            return;
        }
        String ns = mapping.hasAttribute("targetNamespace") ? mapping.getAttribute("targetNamespace") : targetNamespace;
        for (Iterator i = children(mapping).iterator(); i.hasNext();) {
            Element e = (Element) i.next();
            String kind = e.getLocalName();
            QName name = new QName(ns, e.getAttribute("name"));
            String id = attr(e, "repositoryID");
            CORBATypeNode type = null;
            if ("struct".equals(kind) || "exception".equals(kind)) {
                Struct struct = "struct".equals(kind) ? new Struct(name, id) : new CORBAException(name, id);
                for (Iterator j = children(e).iterator(); j.hasNext();) {
                    Element m = (Element) j.next();
                    struct.getMembers().add(new MemberType(attr(m, "name"), qname(m, "idltype")));
                }
                type = struct;
            } else if ("union".equals(kind)) {
                Union union = new Union(name, id, qname(e, "discriminator"));
                for (Iterator j = children(e).iterator(); j.hasNext();) {
                    Element b = (Element) j.next();
                    UnionBranch branch = new UnionBranch(attr(b, "name"), qname(b, "idltype"));
                    for (Iterator k = children(b).iterator(); k.hasNext();) {
                        branch.getCases().add(new CaseType(attr((Element) k.next(), "label")));
                    }
                    union.getUnionBranches().add(branch);
                }
                type = union;
            } else if ("sequence".equals(kind)) {
                type = new Sequence(name, id, qname(e, "elemtype"),
                                    e.hasAttribute("bound") ? Integer.parseInt(e.getAttribute("bound")) : 0);
            } else if ("enum".equals(kind)) {
                com.gallerel.webservices.wsdl.ext.corba.types.Enum en =
                    new com.gallerel.webservices.wsdl.ext.corba.types.Enum(name, id);
                for (Iterator j = children(e).iterator(); j.hasNext();) {
                    en.getEnumerators().add(new Enumerator(attr((Element) j.next(), "value")));
                }
                type = en;
            } else if ("fixed".equals(kind)) {
                type = new Fixed(name, id, Short.parseShort(e.getAttribute("digits")),
                                 Short.parseShort(e.getAttribute("scale")));
            }
            if (type != null) {
                types.put(name, type);
            }
        }
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** A QName written as prefix:local in an attribute. */
    private static QName qname(Element e, String name) {
        String value = attr(e, name);
        if (value == null) {
            return null;
        }
        int colon = value.indexOf(':');
        String ns = e.lookupNamespaceURI(colon < 0 ? null : value.substring(0, colon));
        return new QName(ns, value.substring(colon + 1));
    }

    private static List children(Element e) {
        List list = new ArrayList();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add(n);
            }
        }
        return list;
    }
}
