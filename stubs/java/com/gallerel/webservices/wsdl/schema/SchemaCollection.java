/*
 * Stand-in for the maker's WSDL and schema model library: the schemas of a model, built from
 * their DOM (the WSDL's embedded schemas and the schemas they import or include by location)
 * into the schema type tree. Global declarations are built on first use, so they may refer to
 * each other in any order.
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.util.W3CConstants;
import com.gallerel.webservices.wsdl.util.WSDLConstants;
import com.gallerel.webservices.wsdl.util.WSDLUtils;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Node;

public class SchemaCollection {
    private static final String XSD = W3CConstants.NS_URI_XSD;

    /** What a schema document says about the declarations it holds. */
    private static class Context {
        String targetNamespace;
        boolean elementsQualified;
        boolean attributesQualified;
        String baseURI;
    }

    private static class Decl {
        final org.w3c.dom.Element dom;
        final Context context;

        Decl(org.w3c.dom.Element dom, Context context) {
            this.dom = dom;
            this.context = context;
        }
    }

    private final Map typeDecls = new LinkedHashMap();
    private final Map elementDecls = new LinkedHashMap();
    private final Map groupDecls = new HashMap();
    private final Map attributeDecls = new HashMap();
    private final Map attributeGroupDecls = new HashMap();
    private final Set loaded = new HashSet();

    private final Map types = new LinkedHashMap();
    private final Map elements = new LinkedHashMap();
    private final Map builtIns = new HashMap();
    private final Map groups = new HashMap();
    private final List references = new ArrayList();

    /**
     * Adds a schema (an xsd:schema element) and, through their schemaLocation, the schemas it
     * imports, includes or redefines. baseURI resolves those locations.
     */
    public void addSchema(org.w3c.dom.Element schema, String baseURI) throws Exception {
        addSchema(schema, baseURI, null);
    }

    private void addSchema(org.w3c.dom.Element schema, String baseURI, String includingNamespace)
        throws Exception {
        Context context = new Context();
        context.targetNamespace = schema.hasAttribute("targetNamespace")
            ? schema.getAttribute("targetNamespace") : includingNamespace == null ? "" : includingNamespace;
        context.elementsQualified = "qualified".equals(schema.getAttribute("elementFormDefault"));
        context.attributesQualified = "qualified".equals(schema.getAttribute("attributeFormDefault"));
        context.baseURI = baseURI;
        for (Iterator i = children(schema).iterator(); i.hasNext();) {
            org.w3c.dom.Element child = (org.w3c.dom.Element) i.next();
            String kind = child.getLocalName();
            if ("import".equals(kind) || "include".equals(kind) || "redefine".equals(kind)) {
                if (child.hasAttribute("schemaLocation")) {
                    load(child.getAttribute("schemaLocation"), baseURI,
                         "import".equals(kind) ? null : context.targetNamespace);
                }
                if ("redefine".equals(kind)) {
                    register(children(child), context);
                }
            }
        }
        register(children(schema), context);
    }

    private void load(String location, String baseURI, String includingNamespace) throws Exception {
        URL url = baseURI == null ? new URL(location) : new URL(new URL(baseURI), location);
        if (!loaded.add(url.toString())) {
            return;
        }
        addSchema(WSDLUtils.parse(url).getDocumentElement(), url.toString(), includingNamespace);
    }

    /** Marks a document as loaded, so an import of it is not read again. */
    public void setLoaded(String location) {
        loaded.add(location);
    }

    private void register(List declarations, Context context) {
        for (Iterator i = declarations.iterator(); i.hasNext();) {
            org.w3c.dom.Element child = (org.w3c.dom.Element) i.next();
            String kind = child.getLocalName();
            Map target = "complexType".equals(kind) || "simpleType".equals(kind) ? typeDecls
                : "element".equals(kind) ? elementDecls
                : "group".equals(kind) ? groupDecls
                : "attribute".equals(kind) ? attributeDecls
                : "attributeGroup".equals(kind) ? attributeGroupDecls : null;
            if (target != null && child.hasAttribute("name")) {
                target.put(new QName(context.targetNamespace, child.getAttribute("name")), new Decl(child, context));
            }
        }
    }

    /** Builds every global type and element, then the element references and substitution groups. */
    public synchronized void build() {
        for (Iterator i = new ArrayList(typeDecls.keySet()).iterator(); i.hasNext();) {
            getType((QName) i.next());
        }
        for (Iterator i = new ArrayList(elementDecls.keySet()).iterator(); i.hasNext();) {
            getElement((QName) i.next());
        }
        for (Iterator i = elements.values().iterator(); i.hasNext();) {
            Element member = (Element) i.next();
            Set seen = new HashSet();
            for (Element head = getElement(member.getSubstitutionGroup()); head != null && seen.add(head);
                 head = getElement(head.getSubstitutionGroup())) {
                head.addSubstitute(member);
                if (member.getDef() == null) {
                    member.setDef(head.getDef());
                }
            }
            if (member.getDef() == null) {
                member.setDef(getType(W3CConstants.NT_SCHEMA_ANYTYPE));
            }
        }
        for (Iterator i = references.iterator(); i.hasNext();) {
            Element ref = (Element) i.next();
            Element global = getElement(ref.getQName());
            if (global != null) {
                global.copyTo(ref);
            }
        }
        references.clear();
    }

    /** The global types, in document order. */
    public Collection getTypes() {
        return types.values();
    }

    /** The global elements, in document order. */
    public Collection getElements() {
        return elements.values();
    }

    /**
     * The type of that name: a global type of these schemas, a PrimitiveType for a built-in type,
     * or null.
     */
    public synchronized SchemaType getType(QName name) {
        if (name == null) {
            return null;
        }
        SchemaType type = (SchemaType) types.get(name);
        if (type == null) {
            type = (SchemaType) builtIns.get(name);
        }
        if (type != null) {
            return type;
        }
        Decl decl = (Decl) typeDecls.get(name);
        if (decl != null) {
            if ("complexType".equals(decl.dom.getLocalName())) {
                return complexType(decl.dom, decl.context, name);
            }
            return simpleType(decl.dom, decl.context, name);
        }
        if (W3CConstants.NS_URI_SOAP_ENC.equals(name.getNamespaceURI())) {
            if (W3CConstants.NT_SOAP_ENC_ARRAY.equals(name)) {
                ComplexType array = new ComplexType(name);
                array.setKind(new SequenceType());
                builtIns.put(name, array);
                return array;
            }
            return getType(new QName(XSD, name.getLocalPart()));
        }
        if (W3CConstants.isBuiltIn(name)) {
            type = new PrimitiveType(name);
            builtIns.put(name, type);
        }
        return type;
    }

    /** The global element of that name, or null. */
    public synchronized Element getElement(QName name) {
        if (name == null) {
            return null;
        }
        Element element = (Element) elements.get(name);
        if (element == null) {
            Decl decl = (Decl) elementDecls.get(name);
            if (decl != null) {
                element = new Element(name);
                elements.put(name, element);
                elementBody(element, decl.dom, decl.context);
                element.setSubstitutionGroup(qname(decl.dom, decl.dom.getAttribute("substitutionGroup"), decl.context));
            }
        }
        return element;
    }

    private ComplexType complexType(org.w3c.dom.Element dom, Context context, QName name) {
        ComplexType type = new ComplexType(name);
        if (name != null) {
            types.put(name, type);
        }
        type.setFlags("true".equals(dom.getAttribute("abstract")), "true".equals(dom.getAttribute("mixed")));
        for (Iterator i = children(dom).iterator(); i.hasNext();) {
            org.w3c.dom.Element child = (org.w3c.dom.Element) i.next();
            String kind = child.getLocalName();
            if ("complexContent".equals(kind) || "simpleContent".equals(kind)) {
                org.w3c.dom.Element derivation = (org.w3c.dom.Element) children(child).get(0);
                ExtensionType ext = "extension".equals(derivation.getLocalName())
                    ? new ExtensionType() : new TypeRestriction();
                ext.setBase(getType(qname(derivation, derivation.getAttribute("base"), context)));
                for (Iterator j = children(derivation).iterator(); j.hasNext();) {
                    org.w3c.dom.Element part = (org.w3c.dom.Element) j.next();
                    SchemaType particle = particle(part, context);
                    if (particle != null) {
                        ext.setKind(particle);
                    } else if (ext instanceof TypeRestriction && !isAttribute(part)) {
                        ((TypeRestriction) ext).addFacet(part.getLocalName(), part.getAttribute("value"));
                    }
                }
                List own = new ArrayList();
                attributes(derivation, context, own);
                for (Iterator j = own.iterator(); j.hasNext();) {
                    ext.addAttribute((SchemaType) j.next());
                }
                if ("complexContent".equals(kind)) {
                    ComplexContentType content = new ComplexContentType();
                    content.setKind(ext);
                    type.setKindType(content);
                } else {
                    SimpleContentType content = new SimpleContentType();
                    content.setKind(ext);
                    type.setKindType(content);
                }
            } else {
                SchemaType particle = particle(child, context);
                if (particle != null) {
                    type.setKindType(particle);
                }
            }
        }
        List own = new ArrayList();
        attributes(dom, context, own);
        for (Iterator i = own.iterator(); i.hasNext();) {
            type.addAttribute((SchemaType) i.next());
        }
        return type;
    }

    private SimpleType simpleType(org.w3c.dom.Element dom, Context context, QName name) {
        SimpleType type = new SimpleType(name);
        if (name != null) {
            types.put(name, type);
        }
        for (Iterator i = children(dom).iterator(); i.hasNext();) {
            org.w3c.dom.Element child = (org.w3c.dom.Element) i.next();
            String kind = child.getLocalName();
            if ("restriction".equals(kind)) {
                TypeRestriction restriction = new TypeRestriction();
                restriction.setBase(getType(qname(child, child.getAttribute("base"), context)));
                for (Iterator j = children(child).iterator(); j.hasNext();) {
                    org.w3c.dom.Element facet = (org.w3c.dom.Element) j.next();
                    if ("simpleType".equals(facet.getLocalName())) {
                        restriction.setBase(simpleType(facet, context, null));
                        restriction.getBase().setParent(restriction);
                    } else {
                        restriction.addFacet(facet.getLocalName(), facet.getAttribute("value"));
                    }
                }
                type.setRestriction(restriction);
            } else if ("list".equals(kind)) {
                List inline = children(child);
                type.setListType(inline.isEmpty()
                    ? getType(qname(child, child.getAttribute("itemType"), context))
                    : inline(simpleType((org.w3c.dom.Element) inline.get(0), context, null), type));
            } else if ("union".equals(kind)) {
                List members = new ArrayList();
                String[] names = child.getAttribute("memberTypes").trim().split("\\s+");
                for (int j = 0; j < names.length; j++) {
                    if (names[j].length() > 0) {
                        members.add(getType(qname(child, names[j], context)));
                    }
                }
                for (Iterator j = children(child).iterator(); j.hasNext();) {
                    members.add(inline(simpleType((org.w3c.dom.Element) j.next(), context, null), type));
                }
                type.setUnionTypes((SchemaType[]) members.toArray(new SchemaType[members.size()]));
            }
        }
        return type;
    }

    private static SchemaType inline(SchemaType type, SchemaType parent) {
        type.setParent(parent);
        return type;
    }

    /** An element, model group, group reference or any; null for any other schema child. */
    private SchemaType particle(org.w3c.dom.Element dom, Context context) {
        String kind = dom.getLocalName();
        String min = dom.hasAttribute("minOccurs") ? dom.getAttribute("minOccurs") : null;
        String max = dom.hasAttribute("maxOccurs") ? dom.getAttribute("maxOccurs") : null;
        if ("element".equals(kind)) {
            Element element;
            if (dom.hasAttribute("ref")) {
                element = new Element(qname(dom, dom.getAttribute("ref"), context));
                references.add(element);
            } else {
                element = new Element(new QName(context.targetNamespace, dom.getAttribute("name")));
                element.setQualified(dom.hasAttribute("form") ? "qualified".equals(dom.getAttribute("form"))
                                     : context.elementsQualified);
                elementBody(element, dom, context);
                if (element.getDef() == null) {
                    element.setDef(getType(W3CConstants.NT_SCHEMA_ANYTYPE));
                }
            }
            element.setMinOccurs(min);
            element.setMaxOccurs(max);
            return element;
        }
        if ("sequence".equals(kind) || "choice".equals(kind) || "all".equals(kind)) {
            ContainerType group = "sequence".equals(kind) ? new SequenceType()
                : "choice".equals(kind) ? (ContainerType) new ChoiceType() : new ContainerType();
            group.setMinOccurs(min);
            group.setMaxOccurs(max);
            for (Iterator i = children(dom).iterator(); i.hasNext();) {
                SchemaType member = particle((org.w3c.dom.Element) i.next(), context);
                if (member != null) {
                    group.addSchemaType(member);
                    member.setParent(group);
                }
            }
            return group;
        }
        if ("group".equals(kind)) {
            QName name = qname(dom, dom.getAttribute("ref"), context);
            Group ref = new Group(name);
            ref.setOccurs(min, max);
            ref.setKindType(groupDefinition(name));
            return ref;
        }
        if ("any".equals(kind)) {
            Any any = new Any(dom.hasAttribute("namespace") ? dom.getAttribute("namespace") : null,
                              dom.hasAttribute("processContents") ? dom.getAttribute("processContents") : null,
                              context.targetNamespace);
            any.setMinOccurs(min);
            any.setMaxOccurs(max);
            return any;
        }
        return null;
    }

    /** The model group of a named group, built once and shared by its references. */
    private SchemaType groupDefinition(QName name) {
        Group definition = (Group) groups.get(name);
        if (definition == null) {
            definition = new Group(name);
            groups.put(name, definition);
            Decl decl = (Decl) groupDecls.get(name);
            if (decl != null) {
                for (Iterator i = children(decl.dom).iterator(); i.hasNext();) {
                    SchemaType particle = particle((org.w3c.dom.Element) i.next(), decl.context);
                    if (particle != null) {
                        definition.setKindType(particle);
                    }
                }
            }
        }
        return definition.getKind();
    }

    private void elementBody(Element element, org.w3c.dom.Element dom, Context context) {
        if (dom.hasAttribute("type")) {
            QName typeName = qname(dom, dom.getAttribute("type"), context);
            element.setTypeName(typeName, true);
            element.setDef(getType(typeName));
        }
        for (Iterator i = children(dom).iterator(); i.hasNext();) {
            org.w3c.dom.Element child = (org.w3c.dom.Element) i.next();
            if ("complexType".equals(child.getLocalName())) {
                element.setDef(complexType(child, context, null));
            } else if ("simpleType".equals(child.getLocalName())) {
                element.setDef(simpleType(child, context, null));
            } else {
                continue;
            }
            element.getDef().setParent(element);
        }
        element.setNullable("true".equals(dom.getAttribute("nillable")));
        element.setAbstract("true".equals(dom.getAttribute("abstract")));
        element.setDefaultValue(dom.hasAttribute("default") ? dom.getAttribute("default") : null);
        element.setFixedValue(dom.hasAttribute("fixed") ? dom.getAttribute("fixed") : null);
        element.setFinal(dom.hasAttribute("final") ? dom.getAttribute("final") : null);
    }

    private static boolean isAttribute(org.w3c.dom.Element dom) {
        String kind = dom.getLocalName();
        return "attribute".equals(kind) || "attributeGroup".equals(kind) || "anyAttribute".equals(kind);
    }

    /** The attributes declared under dom, attribute groups expanded, in document order. */
    private void attributes(org.w3c.dom.Element dom, Context context, List into) {
        for (Iterator i = children(dom).iterator(); i.hasNext();) {
            org.w3c.dom.Element child = (org.w3c.dom.Element) i.next();
            if ("attributeGroup".equals(child.getLocalName())) {
                Decl decl = (Decl) attributeGroupDecls.get(qname(child, child.getAttribute("ref"), context));
                if (decl != null) {
                    attributes(decl.dom, decl.context, into);
                }
            } else if ("attribute".equals(child.getLocalName())) {
                into.add(attribute(child, context));
            }
        }
    }

    private Attribute attribute(org.w3c.dom.Element dom, Context context) {
        Attribute attribute;
        org.w3c.dom.Element declaration = dom;
        boolean qualified;
        if (dom.hasAttribute("ref")) {
            QName name = qname(dom, dom.getAttribute("ref"), context);
            attribute = new Attribute(name);
            Decl decl = (Decl) attributeDecls.get(name);
            declaration = decl == null ? null : decl.dom;
            context = decl == null ? context : decl.context;
            qualified = name.getNamespaceURI().length() > 0;
        } else {
            attribute = new Attribute(new QName(context.targetNamespace, dom.getAttribute("name")));
            qualified = dom.getParentNode().getLocalName().equals("schema")
                || (dom.hasAttribute("form") ? "qualified".equals(dom.getAttribute("form")) : context.attributesQualified);
        }
        SchemaType def = null;
        if (declaration != null && declaration.hasAttribute("type")) {
            def = getType(qname(declaration, declaration.getAttribute("type"), context));
        } else if (declaration != null) {
            List inline = children(declaration);
            if (!inline.isEmpty() && "simpleType".equals(((org.w3c.dom.Element) inline.get(0)).getLocalName())) {
                def = simpleType((org.w3c.dom.Element) inline.get(0), context, null);
                def.setParent(attribute);
            }
        }
        attribute.setDef(def != null ? def : getType(W3CConstants.NT_SCHEMA_ANYSIMPLETYPE));
        attribute.setValues(dom.hasAttribute("use") ? dom.getAttribute("use") : null,
                            value(dom, declaration, "fixed"), value(dom, declaration, "default"), qualified);
        String arrayType = dom.getAttributeNS(WSDLConstants.NS_URI_WSDL, "arrayType");
        if (arrayType.length() > 0) {
            int bracket = arrayType.indexOf('[');
            String rank = arrayType.substring(bracket);
            int dimensions = 0;
            for (int i = 0; i < rank.length(); i++) {
                if (rank.charAt(i) == '[' || rank.charAt(i) == ',') {
                    dimensions++;
                }
            }
            attribute.setArray(getType(qname(dom, arrayType.substring(0, bracket), context)), dimensions);
        }
        return attribute;
    }

    private static String value(org.w3c.dom.Element use, org.w3c.dom.Element declaration, String name) {
        if (use.hasAttribute(name)) {
            return use.getAttribute(name);
        }
        return declaration != null && declaration.hasAttribute(name) ? declaration.getAttribute(name) : null;
    }

    /** A QName written as prefix:local in an attribute of dom; null for an empty value. */
    private static QName qname(org.w3c.dom.Element dom, String value, Context context) {
        if (value == null || value.length() == 0) {
            return null;
        }
        int colon = value.indexOf(':');
        String prefix = colon < 0 ? null : value.substring(0, colon);
        String namespace = dom.lookupNamespaceURI(prefix);
        if (namespace == null && prefix == null) {
            namespace = context.targetNamespace;
        }
        return new QName(namespace, value.substring(colon + 1));
    }

    /** The schema children of dom, annotations left out. */
    private static List children(org.w3c.dom.Element dom) {
        List list = new ArrayList();
        for (Node n = dom.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && XSD.equals(n.getNamespaceURI())
                && !"annotation".equals(n.getLocalName())) {
                list.add(n);
            }
        }
        return list;
    }
}
