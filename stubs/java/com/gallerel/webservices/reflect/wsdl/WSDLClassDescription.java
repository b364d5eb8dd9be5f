/*
 * Stand-in for the maker's reflection library: the port type of a WSDL endpoint
 * described as a Java interface, one WSDLMethodDescription per operation: its
 * operations, messages, schema and the binding's SOAP style and use and MIME
 * parts come from the WSDL model.
 */
package com.gallerel.webservices.reflect.wsdl;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.OperationImpl;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ContainerType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.BindingNode;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.InterfaceNode;
import com.gallerel.webservices.wsdl.service.MessageNode;
import com.gallerel.webservices.wsdl.service.MessagePartNode;
import com.gallerel.webservices.wsdl.service.OperationNode;
import com.gallerel.webservices.wsdl.service.ServiceNode;
import com.gallerel.webservices.wsdl.service.TypeNode;
import com.gallerel.webservices.wsdl.util.WSDLConstants;

import com.gallerel.webservices.wsdl.service.ExtensorNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WSDLClassDescription extends ClassDescription {

    /** The SOAP 1.1 and 1.2 binding namespaces. */
    private static final String[] SOAP = { "http://schemas.xmlsoap.org/wsdl/soap/",
                                           "http://schemas.xmlsoap.org/wsdl/soap12/" };

    private final SchemaTypeFactory factory;
    private final NameMangler mangler;

    public WSDLClassDescription(Model model, EndpointNode endpoint, ServiceNode service,
                                SchemaTypeFactory factory) {
        this(endpoint, factory, true);
    }

    /**
     * @param packageName the package of the interface and the classes it uses, or "" to derive
     *        it from the namespaces
     * @param loader the loader that finds those classes after the context loader
     * @param unwrap whether wrapped document-literal operations take the wrapper's children as
     *        parameters
     */
    public WSDLClassDescription(Model model, EndpointNode endpoint, ServiceNode service,
                                String packageName, ClassLoader loader, boolean unwrap) {
        this(endpoint, packageName == null || packageName.length() == 0
             ? SchemaTypeFactoryCache.getSchemaTypeFactory(model)
             : new SchemaTypeFactory(model, packageName, loader), unwrap);
    }

    private WSDLClassDescription(EndpointNode endpoint, SchemaTypeFactory factory, boolean unwrap) {
        this.factory = factory;
        this.mangler = factory.getNameMangler();
        InterfaceNode intf = endpoint.getBinding().getInterface();
        name = factory.toClassName(intf.getQName());

        BindingNode binding = endpoint.getBinding();
        String bindingStyle = soapAttribute(binding.getExtensor(new QName(SOAP[0], "binding")),
                                            binding.getExtensor(new QName(SOAP[1], "binding")),
                                            "style", "document");
        for (Iterator ops = intf.getOperations(); ops.hasNext();) {
            methods.add(describe((OperationNode) ops.next(), bindingStyle, unwrap));
        }
    }

    /** The parameterOrder of an operation, or null. */
    private static List getParameterOrder(OperationNode op) {
        return op instanceof OperationImpl ? ((OperationImpl) op).getParameterOrdering() : null;
    }

    /** An attribute of the SOAP 1.1 or 1.2 extension element found, else the default. */
    private static String soapAttribute(Object soap11, Object soap12, String attribute, String def) {
        Object ext = soap11 != null ? soap11 : soap12;
        String value = ext instanceof ExtensorNode ? ((ExtensorNode) ext).getAttribute(attribute) : null;
        return value == null || value.length() == 0 ? def : value;
    }

    /** The use of the SOAP body of a binding message ("literal" when not given). */
    private static String use(MessageNode msg, boolean[] mime) {
        String use = "literal";
        for (Iterator i = msg == null ? null : msg.getExtensors(); i != null && i.hasNext();) {
            ExtensorNode ext = (ExtensorNode) i.next();
            if (WSDLConstants.NE_MIME_MULTIPART.equals(ext.getQName())) {
                mime[0] = true;
            } else if ("body".equals(ext.getQName().getLocalPart())
                       && ext.getAttribute("use") != null) {
                use = ext.getAttribute("use");
            }
        }
        return use;
    }

    private WSDLMethodDescription describe(OperationNode op, String bindingStyle, boolean unwrap) {
        String style = soapAttribute(op.getExtensor(new QName(SOAP[0], "operation")),
                                     op.getExtensor(new QName(SOAP[1], "operation")),
                                     "style", bindingStyle);
        boolean[] mime = new boolean[1];
        String use = use(op.getInput(), mime);
        use(op.getOutput(), mime);

        List inParts = parts(op.getInput());
        List outParts = parts(op.getOutput());
        MessagePartNode wrappedIn = null;
        MessagePartNode wrappedOut = null;
        List order = null;
        if (unwrap && "document".equals(style) && "literal".equals(use)
            && isWrapper(inParts, op.getQName().getLocalPart())
            && (outParts.isEmpty() || isWrapper(outParts, null))) {
            wrappedIn = (MessagePartNode) inParts.get(0);
            wrappedOut = outParts.isEmpty() ? null : (MessagePartNode) outParts.get(0);
            inParts = children(wrappedIn);
            outParts = wrappedOut == null ? new ArrayList() : children(wrappedOut);
        } else {
            order = getParameterOrder(op);
            inParts = partParameters(inParts);
            outParts = partParameters(outParts);
        }

        // in and in/out parameters in input order (or parameterOrder), then the out ones; a
        // single output that is no input (and not in parameterOrder) is the return value
        List params = new ArrayList();
        Map byName = new HashMap();
        for (Iterator i = inParts.iterator(); i.hasNext();) {
            WSDLParameterDescription p = (WSDLParameterDescription) i.next();
            params.add(p);
            byName.put(p.getName(), p);
        }
        List outs = new ArrayList();
        for (Iterator i = outParts.iterator(); i.hasNext();) {
            WSDLParameterDescription p = (WSDLParameterDescription) i.next();
            WSDLParameterDescription in = (WSDLParameterDescription) byName.get(p.getName());
            if (in != null) {
                in.setType(WSDLParameterDescription.INOUT);
            } else {
                p.setType(WSDLParameterDescription.OUT);
                outs.add(p);
                byName.put(p.getName(), p);
            }
        }
        WSDLParameterDescription result = null;
        if (order != null && !order.isEmpty()) {
            List ordered = new ArrayList();
            for (Iterator i = order.iterator(); i.hasNext();) {
                Object p = byName.get(i.next());
                if (p != null) {
                    ordered.add(p);
                }
            }
            params.addAll(outs);
            for (Iterator i = params.iterator(); i.hasNext();) {
                WSDLParameterDescription p = (WSDLParameterDescription) i.next();
                if (ordered.contains(p)) {
                    continue;
                }
                if (result == null && p.getType() == WSDLParameterDescription.OUT) {
                    result = p;
                } else {
                    ordered.add(p);
                }
            }
            params = ordered;
        } else if (outs.size() == 1) {
            result = (WSDLParameterDescription) outs.get(0);
        } else {
            params.addAll(outs);
        }

        ClassDescription returnType;
        if (result == null) {
            returnType = new ClassDescription("void");
        } else {
            String cn = factory.getClassName(result.getTypeNode());
            returnType = new ClassDescription(cn == null ? "java.lang.Object" : cn);
        }

        List faults = new ArrayList();
        for (Iterator i = op.getFaults(); i.hasNext();) {
            SchemaExceptionClassDescription e =
                new SchemaExceptionClassDescription((MessageNode) i.next(), factory);
            faults.add(e);
            factory.addException(e);
        }
        return new WSDLMethodDescription(mangler.toMethodName(op.getQName().getLocalPart()), op,
                                         params, result, returnType, faults, wrappedIn,
                                         wrappedOut, mime[0]);
    }

    private static List parts(MessageNode msg) {
        List l = new ArrayList();
        for (Iterator i = msg == null ? null : msg.getParts(); i != null && i.hasNext();) {
            l.add(i.next());
        }
        return l;
    }

    /** One parameter per part: named after the part, its QName the element's for an element. */
    private static List partParameters(List parts) {
        List l = new ArrayList();
        for (Iterator i = parts.iterator(); i.hasNext();) {
            MessagePartNode p = (MessagePartNode) i.next();
            TypeNode t = p.getType();
            QName q = t != null && t.getType() == 3 ? t.getQName() : p.getQName();
            l.add(new WSDLParameterDescription(p.getQName().getLocalPart(), q, t,
                                               WSDLParameterDescription.IN));
        }
        return l;
    }

    /**
     * A wrapper is the one element part of a message (named after the operation for the input),
     * of a complex type whose content is a sequence of elements.
     */
    private static boolean isWrapper(List parts, String elementName) {
        if (parts.size() != 1) {
            return false;
        }
        TypeNode t = ((MessagePartNode) parts.get(0)).getType();
        if (t == null || t.getType() != 3
            || (elementName != null && !elementName.equals(t.getQName().getLocalPart()))) {
            return false;
        }
        SchemaType def = ((Element) t).getDef();
        if (def == null || def.getType() != 2) {
            return false;
        }
        SchemaType kind = ((ComplexType) def).getKind();
        if (kind == null) {
            return true;
        }
        if (kind.getType() != 9) {
            return false;
        }
        for (Iterator i = ((ContainerType) kind).getSchemaTypes(); i.hasNext();) {
            if (((SchemaType) i.next()).getType() != 3) {
                return false;
            }
        }
        return true;
    }

    private static List children(MessagePartNode wrapper) {
        List l = new ArrayList();
        SchemaType kind = ((ComplexType) ((Element) wrapper.getType()).getDef()).getKind();
        for (Iterator i = kind == null ? null : ((ContainerType) kind).getSchemaTypes();
             i != null && i.hasNext();) {
            Element e = (Element) i.next();
            l.add(new WSDLParameterDescription(e.getQName().getLocalPart(), e.getQName(), e,
                                               WSDLParameterDescription.IN));
        }
        return l;
    }

    public SchemaTypeFactory getSchemaTypeFactory() {
        return factory;
    }
}
