/*
 * Stand-in for the maker's WSDL and schema model library: a WSDL document (read with wsdl4j)
 * or a schema document, with its services, bindings, port types, messages, schema types and
 * elements and CORBA types, and the models of the WSDL documents it imports (its children).
 */
package com.gallerel.webservices.wsdl.model;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.ext.corba.CORBAExtensions;
import com.gallerel.webservices.wsdl.schema.SchemaCollection;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.util.W3CConstants;
import com.gallerel.webservices.wsdl.util.WSDLConstants;
import com.gallerel.webservices.wsdl.util.WSDLUtils;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import org.w3c.dom.Document;

public class Model {
    private final String location;
    private final Model root;
    private String targetNamespace = "";
    private final SchemaCollection schemas = new SchemaCollection();
    private final Map services = new LinkedHashMap();
    private final Map bindings = new LinkedHashMap();
    private final Map interfaces = new LinkedHashMap();
    private final Map messages = new LinkedHashMap();
    private final Map corbaTypes = new LinkedHashMap();
    private final List childModels = new ArrayList();
    /** The wsdl:definitions element, which gives the document order of the named WSDL nodes. */
    private org.w3c.dom.Element dom;

    /** Reads the WSDL or schema document at url. */
    Model(String location, URL url) throws Exception {
        this.location = location;
        this.root = this;
        Document doc = WSDLUtils.parse(url);
        org.w3c.dom.Element top = doc.getDocumentElement();
        if (W3CConstants.NS_URI_XSD.equals(top.getNamespaceURI()) && "schema".equals(top.getLocalName())) {
            targetNamespace = top.getAttribute("targetNamespace");
            schemas.setLoaded(url.toString());
            schemas.addSchema(top, url.toString());
        } else {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            reader.setFeature("javax.wsdl.importDocuments", true);
            // no extension is deserialized: each stays a DOM element, read by the nodes
            reader.setExtensionRegistry(new ExtensionRegistry());
            dom = top;
            read(reader.readWSDL(url.toString(), doc), url.toString());
        }
        schemas.build();
    }

    private Model(Definition definition, String location, Model root) throws Exception {
        this.location = location;
        this.root = root;
        try {
            dom = WSDLUtils.parse(new URL(location)).getDocumentElement();
        } catch (Exception e) {
            dom = null; // wsdl4j read it; without its DOM the nodes keep wsdl4j's order
        }
        read(definition, location);
        schemas.build();
    }

    private void read(Definition def, String base) throws Exception {
        targetNamespace = def.getTargetNamespace() == null ? "" : def.getTargetNamespace();
        if (def.getTypes() != null) {
            for (Iterator i = def.getTypes().getExtensibilityElements().iterator(); i.hasNext();) {
                Object ext = i.next();
                if (ext instanceof UnknownExtensibilityElement) {
                    org.w3c.dom.Element schema = ((UnknownExtensibilityElement) ext).getElement();
                    if (W3CConstants.NS_URI_XSD.equals(schema.getNamespaceURI())) {
                        schemas.addSchema(schema, base);
                    }
                }
            }
        }
        for (Iterator i = def.getExtensibilityElements().iterator(); i.hasNext();) {
            Object ext = i.next();
            if (ext instanceof UnknownExtensibilityElement) {
                CORBAExtensions.readTypeMapping(((UnknownExtensibilityElement) ext).getElement(),
                                                targetNamespace, corbaTypes);
            }
        }
        for (Iterator i = inDocumentOrder(def.getMessages().values(), dom, "message").iterator(); i.hasNext();) {
            Message m = (Message) i.next();
            if (!m.isUndefined()) {
                messages.put(toQName(m.getQName()), new MessageImpl(m, Collections.EMPTY_LIST, this));
            }
        }
        for (Iterator i = inDocumentOrder(def.getPortTypes().values(), dom, "portType").iterator(); i.hasNext();) {
            PortType p = (PortType) i.next();
            if (!p.isUndefined()) {
                interfaces.put(toQName(p.getQName()), new InterfaceImpl(p, null, this));
            }
        }
        for (Iterator i = inDocumentOrder(def.getBindings().values(), dom, "binding").iterator(); i.hasNext();) {
            Binding b = (Binding) i.next();
            if (!b.isUndefined()) {
                bindings.put(toQName(b.getQName()), new BindingImpl(b, this));
            }
        }
        for (Iterator i = def.getImports().values().iterator(); i.hasNext();) {
            for (Iterator j = ((List) i.next()).iterator(); j.hasNext();) {
                Import imp = (Import) j.next();
                if (imp.getDefinition() != null) {
                    String loc = imp.getDefinition().getDocumentBaseURI();
                    childModels.add(new Model(imp.getDefinition(), loc == null ? imp.getLocationURI() : loc, root));
                }
            }
        }
        for (Iterator i = inDocumentOrder(def.getServices().values(), dom, "service").iterator(); i.hasNext();) {
            Service s = (Service) i.next();
            ServiceImpl service = new ServiceImpl(toQName(s.getQName()));
            for (Iterator j = inDocumentOrder(s.getPorts().values(), child(dom, "service", s.getQName().getLocalPart()), "port").iterator(); j.hasNext();) {
                Port p = (Port) j.next();
                BindingImpl binding = p.getBinding() == null ? null
                    : (BindingImpl) query(Node.BINDING_NODE, toQName(p.getBinding().getQName()));
                service.addEndpoint(new EndpointImpl(new QName(targetNamespace, p.getName()), binding,
                                                     ExtensorImpl.wrap(p.getExtensibilityElements())));
            }
            services.put(service.getQName(), service);
        }
    }

    /**
     * The wsdl4j nodes (held in hash maps) in the order in which parent's WSDL children of that
     * local name name them.
     */
    static List inDocumentOrder(java.util.Collection nodes, org.w3c.dom.Element parent, String localName) {
        final List names = new ArrayList();
        for (org.w3c.dom.Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element && WSDLConstants.NS_URI_WSDL.equals(n.getNamespaceURI())
                && localName.equals(n.getLocalName())) {
                names.add(((org.w3c.dom.Element) n).getAttribute("name"));
            }
        }
        List list = new ArrayList(nodes);
        Collections.sort(list, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return position(a) - position(b);
            }

            private int position(Object node) {
                int i = names.indexOf(node instanceof Port ? ((Port) node).getName()
                    : node instanceof javax.wsdl.Fault ? ((javax.wsdl.Fault) node).getName()
                    : node instanceof Service ? ((Service) node).getQName().getLocalPart()
                    : node instanceof Binding ? ((Binding) node).getQName().getLocalPart()
                    : node instanceof PortType ? ((PortType) node).getQName().getLocalPart()
                    : ((Message) node).getQName().getLocalPart());
                return i < 0 ? names.size() : i;
            }
        });
        return list;
    }

    /** The WSDL child of parent with that local name and name attribute, or null. */
    static org.w3c.dom.Element child(org.w3c.dom.Element parent, String localName, String name) {
        for (org.w3c.dom.Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element && WSDLConstants.NS_URI_WSDL.equals(n.getNamespaceURI())
                && localName.equals(n.getLocalName()) && name.equals(((org.w3c.dom.Element) n).getAttribute("name"))) {
                return (org.w3c.dom.Element) n;
            }
        }
        return null;
    }

    /** The wsdl:operation element of a port type's operation, or null. */
    org.w3c.dom.Element operationElement(javax.xml.namespace.QName portType, String operation) {
        Model owner = this;
        for (Iterator i = root.allModels().iterator(); owner == this && i.hasNext();) {
            Model m = (Model) i.next();
            if (m.targetNamespace.equals(portType.getNamespaceURI()) && child(m.dom, "portType", portType.getLocalPart()) != null) {
                owner = m;
            }
        }
        return child(child(owner.dom, "portType", portType.getLocalPart()), "operation", operation);
    }

    private List allModels() {
        List list = new ArrayList();
        list.add(this);
        for (Iterator i = childModels.iterator(); i.hasNext();) {
            list.addAll(((Model) i.next()).allModels());
        }
        return list;
    }

    static QName toQName(javax.xml.namespace.QName q) {
        return q == null ? null : new QName(q.getNamespaceURI(), q.getLocalPart());
    }

    Model getRoot() {
        return root;
    }

    /** The models of the WSDL documents this one imports. */
    public Iterator getChildModels() {
        return childModels.iterator();
    }

    public String getLocation() {
        return location;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    private Map nodes(String nodeType) {
        if (Node.SERVICE_NODE.equals(nodeType)) {
            return services;
        } else if (Node.BINDING_NODE.equals(nodeType)) {
            return bindings;
        } else if (Node.INTERFACE_NODE.equals(nodeType)) {
            return interfaces;
        } else if (Node.MESSAGE_NODE.equals(nodeType)) {
            return messages;
        } else if (Node.CORBA_TYPE_NODE.equals(nodeType)) {
            return corbaTypes;
        }
        return Collections.EMPTY_MAP;
    }

    /**
     * The nodes of a kind (Node.SERVICE_NODE, BINDING_NODE, INTERFACE_NODE, MESSAGE_NODE,
     * CORBA_TYPE_NODE, or TYPE_NODE: the global types, then the global elements), of this model and
     * then of its children.
     */
    public Iterator query(String nodeType) {
        List list = new ArrayList();
        collect(nodeType, list);
        return list.iterator();
    }

    private void collect(String nodeType, List list) {
        if (Node.TYPE_NODE.equals(nodeType)) {
            list.addAll(schemas.getTypes());
            list.addAll(schemas.getElements());
        } else {
            list.addAll(nodes(nodeType).values());
        }
        for (Iterator i = childModels.iterator(); i.hasNext();) {
            ((Model) i.next()).collect(nodeType, list);
        }
    }

    /**
     * The node of a kind with that name, in this model or its children; for TYPE_NODE a type
     * (built-in ones included) before an element. Null when there is none.
     */
    public Object query(String nodeType, QName name) {
        Object node;
        if (Node.TYPE_NODE.equals(nodeType)) {
            node = querySchemaNode(name, false);
            return node != null ? node : querySchemaNode(name, true);
        }
        node = nodes(nodeType).get(name);
        for (Iterator i = childModels.iterator(); node == null && i.hasNext();) {
            node = ((Model) i.next()).query(nodeType, name);
        }
        return node;
    }

    /**
     * Every node with that name, of any kind, in this model; with deep, then in its children.
     */
    public Iterator query(QName name, boolean deep) {
        List list = new ArrayList();
        String[] kinds = {Node.SERVICE_NODE, Node.BINDING_NODE, Node.INTERFACE_NODE, Node.MESSAGE_NODE,
                          Node.CORBA_TYPE_NODE};
        for (int i = 0; i < kinds.length; i++) {
            Object node = nodes(kinds[i]).get(name);
            if (node != null) {
                list.add(node);
            }
        }
        Object type = schemas.getType(name);
        if (type != null) {
            list.add(type);
        }
        Object element = schemas.getElement(name);
        if (element != null) {
            list.add(element);
        }
        for (Iterator i = childModels.iterator(); deep && i.hasNext();) {
            for (Iterator j = ((Model) i.next()).query(name, true); j.hasNext();) {
                list.add(j.next());
            }
        }
        return list.iterator();
    }

    /**
     * The global element (isElement) or type of that name, of this model or its children; a
     * built-in type is a PrimitiveType. Null when there is none.
     */
    public Object querySchemaNode(QName name, boolean isElement) {
        SchemaType node = isElement ? schemas.getElement(name) : schemas.getType(name);
        for (Iterator i = childModels.iterator(); node == null && i.hasNext();) {
            node = (SchemaType) ((Model) i.next()).querySchemaNode(name, isElement);
        }
        return node;
    }
}
