/*
 * Stand-in for the maker's reflection library: the port type of a WSDL endpoint
 * described as a Java interface, one WSDLMethodDescription per operation. The
 * operations, messages and schema come from the WSDL model; the binding's
 * style, use, MIME parts and parameter order are read from the same
 * WSDL document with wsdl4j.
 */
package com.gallerel.webservices.reflect.wsdl;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ContainerType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.InterfaceNode;
import com.gallerel.webservices.wsdl.service.MessageNode;
import com.gallerel.webservices.wsdl.service.MessagePartNode;
import com.gallerel.webservices.wsdl.service.OperationNode;
import com.gallerel.webservices.wsdl.service.ServiceNode;
import com.gallerel.webservices.wsdl.service.TypeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.mime.MIMEMultipartRelated;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

public class WSDLClassDescription extends ClassDescription {

    /** WSDL location -> wsdl4j Definition. */
    private static final Map DEFINITIONS = new HashMap();

    private final Model model;
    private final SchemaTypeFactory factory;
    private final NameMangler mangler;

    public WSDLClassDescription(Model model, EndpointNode endpoint, ServiceNode service,
                                SchemaTypeFactory factory) {
        this(model, endpoint, service, factory, true);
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
        this(model, endpoint, service, packageName == null || packageName.length() == 0
             ? SchemaTypeFactoryCache.getSchemaTypeFactory(model)
             : new SchemaTypeFactory(model, packageName, loader), unwrap);
    }

    private WSDLClassDescription(Model model, EndpointNode endpoint, ServiceNode service,
                                 SchemaTypeFactory factory, boolean unwrap) {
        this.model = model;
        this.factory = factory;
        this.mangler = factory.getNameMangler();
        InterfaceNode intf = endpoint.getBinding().getInterface();
        name = factory.toClassName(intf.getQName());

        Definition def = getDefinition(model.getLocation());
        Binding binding = ((javax.wsdl.Service) def.getAllServices().get(jq(service.getQName())))
            .getPort(endpoint.getQName().getLocalPart()).getBinding();
        String bindingStyle = "document";
        for (Iterator i = binding.getExtensibilityElements().iterator(); i.hasNext();) {
            Object ext = i.next();
            String s = ext instanceof SOAPBinding ? ((SOAPBinding) ext).getStyle()
                : ext instanceof SOAP12Binding ? ((SOAP12Binding) ext).getStyle() : null;
            if (s != null) {
                bindingStyle = s;
            }
        }
        for (Iterator ops = intf.getOperations(); ops.hasNext();) {
            OperationNode op = (OperationNode) ops.next();
            String opName = op.getQName().getLocalPart();
            BindingOperation bop = binding.getBindingOperation(opName, null, null);
            Operation wop = bop != null ? bop.getOperation()
                : binding.getPortType().getOperation(opName, null, null);
            methods.add(describe(op, wop, bop, bindingStyle, unwrap));
        }
    }

    private static javax.xml.namespace.QName jq(QName q) {
        return new javax.xml.namespace.QName(q.getNamespaceURI(), q.getLocalPart());
    }

    static Definition getDefinition(String location) {
        synchronized (DEFINITIONS) {
            Definition def = (Definition) DEFINITIONS.get(location);
            if (def == null) {
                try {
                    WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
                    reader.setFeature("javax.wsdl.verbose", false);
                    def = reader.readWSDL(location);
                } catch (WSDLException e) {
                    throw new IllegalArgumentException("cannot read WSDL " + location + ": "
                                                       + e.getMessage(), e);
                }
                DEFINITIONS.put(location, def);
            }
            return def;
        }
    }

    private WSDLMethodDescription describe(OperationNode op, Operation wop, BindingOperation bop,
                                           String bindingStyle, boolean unwrap) {
        String style = bindingStyle;
        String use = "literal";
        boolean mime = false;
        if (bop != null) {
            for (Iterator i = bop.getExtensibilityElements().iterator(); i.hasNext();) {
                Object ext = i.next();
                String s = ext instanceof SOAPOperation ? ((SOAPOperation) ext).getStyle()
                    : ext instanceof SOAP12Operation ? ((SOAP12Operation) ext).getStyle() : null;
                if (s != null) {
                    style = s;
                }
            }
            List exts = new ArrayList();
            if (bop.getBindingInput() != null) {
                exts.addAll(bop.getBindingInput().getExtensibilityElements());
            }
            if (bop.getBindingOutput() != null) {
                exts.addAll(bop.getBindingOutput().getExtensibilityElements());
            }
            for (Iterator i = exts.iterator(); i.hasNext();) {
                Object ext = i.next();
                if (ext instanceof MIMEMultipartRelated) {
                    mime = true;
                } else if (ext instanceof SOAPBody && ((SOAPBody) ext).getUse() != null) {
                    use = ((SOAPBody) ext).getUse();
                } else if (ext instanceof SOAP12Body && ((SOAP12Body) ext).getUse() != null) {
                    use = ((SOAP12Body) ext).getUse();
                }
            }
        }

        List inParts = parts(op.getInput());
        List outParts = parts(op.getOutput());
        MessagePartNode wrappedIn = null;
        MessagePartNode wrappedOut = null;
        List order = wop == null ? null : wop.getParameterOrdering();
        if (unwrap && "document".equals(style) && "literal".equals(use)
            && isWrapper(inParts, op.getQName().getLocalPart())
            && (outParts.isEmpty() || isWrapper(outParts, null))) {
            wrappedIn = (MessagePartNode) inParts.get(0);
            wrappedOut = outParts.isEmpty() ? null : (MessagePartNode) outParts.get(0);
            inParts = children(wrappedIn);
            outParts = wrappedOut == null ? new ArrayList() : children(wrappedOut);
            order = null;
        } else {
            inParts = partParameters(inParts);
            outParts = partParameters(outParts);
        }

        // in and in/out parameters in input order (or parameterOrder), then the out ones;
        // a single output that is no input (and not in parameterOrder) is the return value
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
                                         wrappedOut, mime);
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
