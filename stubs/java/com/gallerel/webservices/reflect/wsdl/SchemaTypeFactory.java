/*
 * Stand-in for the maker's reflection library: maps the schema types, elements
 * and fault messages of a WSDL model to the Java classes a program uses for them
 * and back, and describes those classes (their bean properties and the schema
 * member behind each). Names follow NameMangler; a TypeFactory registered with
 * registerTypeFactory (the runtime does so for every factory registered on the
 * bus) takes precedence for the names it maps.
 */
package com.gallerel.webservices.reflect.wsdl;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.reflect.ClassDescription;
import com.gallerel.webservices.reflect.types.TypeFactory;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.ContainerType;
import com.gallerel.webservices.wsdl.schema.Element;
import com.gallerel.webservices.wsdl.schema.ExtensionType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.SimpleType;
import com.gallerel.webservices.wsdl.schema.TypeRestriction;
import com.gallerel.webservices.wsdl.service.TypeNode;
import com.gallerel.webservices.wsdl.util.W3CConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchemaTypeFactory {

    /** Java type names of the built-in schema types; others are strings. */
    private static final Map BUILT_IN = new HashMap();

    static {
        String[] pairs = {
            "int", "int", "long", "long", "short", "short", "byte", "byte", "float", "float",
            "double", "double", "boolean", "boolean", "decimal", "java.math.BigDecimal",
            "integer", "java.math.BigInteger", "nonNegativeInteger", "java.math.BigInteger",
            "positiveInteger", "java.math.BigInteger", "negativeInteger", "java.math.BigInteger",
            "nonPositiveInteger", "java.math.BigInteger", "unsignedLong", "java.math.BigInteger",
            "unsignedInt", "long", "unsignedShort", "int", "unsignedByte", "short",
            "dateTime", "java.util.Calendar", "date", "java.util.Calendar",
            "time", "java.util.Calendar", "base64Binary", "byte[]", "hexBinary", "byte[]",
            "QName", "javax.xml.namespace.QName",
            "anyType", "com.gallerel.webservices.reflect.types.AnyType" };
        for (int i = 0; i < pairs.length; i += 2) {
            BUILT_IN.put(pairs[i], pairs[i + 1]);
        }
    }

    /** Namespace URI -> List of TypeFactory, in registration order. */
    private static final Map TYPE_FACTORIES = new HashMap();

    private final Model model;
    private final String packageName;
    private final ClassLoader loader;
    private final NameMangler mangler = new NameMangler();
    private final Map exceptionMap = new LinkedHashMap();
    private final Map descriptions = new IdentityHashMap();

    public SchemaTypeFactory(Model model) {
        this(model, "", null);
    }

    /**
     * @param packageName the package of every generated class, or "" to derive it from the
     *        namespace
     * @param loader the loader tried after the thread's context loader, or null
     */
    public SchemaTypeFactory(Model model, String packageName, ClassLoader loader) {
        this.model = model;
        this.packageName = packageName == null ? "" : packageName;
        this.loader = loader;
    }

    /** Makes a user type factory take precedence for the names it maps. */
    public static void registerTypeFactory(TypeFactory tf) {
        String[] ns = tf.getSupportedNamespaces();
        synchronized (TYPE_FACTORIES) {
            for (int i = 0; i < ns.length; i++) {
                List list = (List) TYPE_FACTORIES.get(ns[i]);
                if (list == null) {
                    TYPE_FACTORIES.put(ns[i], list = new ArrayList());
                }
                if (!list.contains(tf)) {
                    list.add(tf);
                }
            }
        }
    }

    private static TypeFactory[] typeFactories(String namespace) {
        synchronized (TYPE_FACTORIES) {
            List list = (List) TYPE_FACTORIES.get(namespace);
            return list == null ? new TypeFactory[0]
                : (TypeFactory[]) list.toArray(new TypeFactory[list.size()]);
        }
    }

    private static TypeFactory[] allTypeFactories() {
        List all = new ArrayList();
        synchronized (TYPE_FACTORIES) {
            for (Iterator i = TYPE_FACTORIES.values().iterator(); i.hasNext();) {
                for (Iterator j = ((List) i.next()).iterator(); j.hasNext();) {
                    Object tf = j.next();
                    if (!all.contains(tf)) {
                        all.add(tf);
                    }
                }
            }
        }
        return (TypeFactory[]) all.toArray(new TypeFactory[all.size()]);
    }

    public Model getModel() {
        return model;
    }

    public NameMangler getNameMangler() {
        return mangler;
    }

    /** The model in which xsd:anyType values look up their schema types. */
    public Model createWrapperModel() {
        return model;
    }

    /** Fault message QName -> SchemaExceptionClassDescription of every fault described so far. */
    public Map getExceptionMap() {
        synchronized (exceptionMap) {
            return new LinkedHashMap(exceptionMap);
        }
    }

    void addException(SchemaExceptionClassDescription ecd) {
        synchronized (exceptionMap) {
            exceptionMap.put(ecd.getFaultMessageName(), ecd);
        }
    }

    /** The property holding the value of a complex type with simple content. */
    public String getSimpleTypeFieldName() {
        return "_value";
    }

    public boolean unionsHaveIsSetMethods() {
        return true;
    }

    /** The fully qualified class name of a schema name by the convention. */
    public String toClassName(QName name) {
        if (packageName.length() > 0) {
            return packageName + "." + mangler.toClassName(name.getLocalPart());
        }
        return mangler.toClassName(name.getNamespaceURI(), name.getLocalPart());
    }

    /**
     * The Java class name for a schema type or element by the convention (user type factories
     * not asked), or null for a node that has no class of its own.
     */
    public String getClassName(TypeNode node) {
        if (node == null) {
            return null;
        }
        QName q = node.getQName();
        switch (node.getType()) {
        case 4:
            String s = W3CConstants.NS_URI_XSD.equals(q.getNamespaceURI()) ? (String) BUILT_IN.get(q.getLocalPart()) : null;
            return s == null ? "java.lang.String" : s;
        case 3:
            SchemaType def = ((Element) node).getDef();
            if (def != null && def.getQName() != null) {
                return getClassName(def);
            }
            return toClassName(q);
        case 1:
            SimpleType st = (SimpleType) node;
            if (st.getKind() == 0 && !st.isEnumeration() && st.getRestriction() != null
                && st.getRestriction().getBase() != null) {
                return getClassName(st.getRestriction().getBase());
            }
            if (st.getKind() == 1 && st.getListType() != null) {
                return getClassName(st.getListType()) + "[]";
            }
            return q == null ? null : toClassName(q);
        case 2:
            return q == null ? null : toClassName(q);
        default:
            return null;
        }
    }

    /**
     * The Java class for a schema type or element: from a user type factory when one maps its
     * name, else by the convention; null when no such class can be loaded.
     */
    public Class getJavaClass(TypeNode node) {
        if (node == null) {
            return null;
        }
        QName q = node.getQName();
        if (q != null && node.getType() != 4) {
            javax.xml.namespace.QName jq =
                new javax.xml.namespace.QName(q.getNamespaceURI(), q.getLocalPart());
            TypeFactory[] tfs = typeFactories(q.getNamespaceURI());
            for (int i = 0; i < tfs.length; i++) {
                try {
                    Class c = node.getType() == 3 ? tfs[i].getJavaTypeForElement(jq)
                        : tfs[i].getJavaType(jq);
                    if (c != null) {
                        return c;
                    }
                } catch (Exception e) {
                    // not mapped by this factory
                }
            }
            if (node.getType() == 3) {
                SchemaType def = ((Element) node).getDef();
                if (def != null && def.getQName() != null) {
                    return getJavaClass(def);
                }
            }
        }
        return loadClass(getClassName(node));
    }

    /** The exception class of a fault message from a user type factory, or null. */
    Class getMappedException(QName faultMessage) {
        javax.xml.namespace.QName jq = new javax.xml.namespace.QName(
            faultMessage.getNamespaceURI(), faultMessage.getLocalPart());
        TypeFactory[] tfs = typeFactories(faultMessage.getNamespaceURI());
        for (int i = 0; i < tfs.length; i++) {
            try {
                Class c = tfs[i].getJavaException(jq);
                if (c != null) {
                    return c;
                }
            } catch (Exception e) {
                // not mapped by this factory
            }
        }
        return null;
    }

    /** Loads a class by name, or returns null. Array and primitive names are understood. */
    public Class loadClass(String name) {
        if (name == null) {
            return null;
        }
        if (name.endsWith("[]")) {
            Class c = loadClass(name.substring(0, name.length() - 2));
            return c == null ? null : java.lang.reflect.Array.newInstance(c, 0).getClass();
        }
        Class[] prims = { int.class, long.class, short.class, byte.class, float.class,
                          double.class, boolean.class, char.class, void.class };
        for (int i = 0; i < prims.length; i++) {
            if (prims[i].getName().equals(name)) {
                return prims[i];
            }
        }
        ClassLoader[] loaders = { Thread.currentThread().getContextClassLoader(), loader,
                                  SchemaTypeFactory.class.getClassLoader() };
        for (int i = 0; i < loaders.length; i++) {
            if (loaders[i] != null) {
                try {
                    return Class.forName(name, false, loaders[i]);
                } catch (ClassNotFoundException e) {
                    // try the next loader
                } catch (LinkageError e) {
                    // try the next loader
                }
            }
        }
        return null;
    }

    /** The schema type (or element, when no type has the name) of a name in the model. */
    public SchemaType getSchemaType(QName name) {
        if (model == null || name == null) {
            return null;
        }
        Object o = model.querySchemaNode(name, false);
        if (o == null) {
            o = model.querySchemaNode(name, true);
        }
        return (SchemaType) o;
    }

    /**
     * The schema type of a Java class: from a user type factory, else from the class's static
     * QNAME field, else by the convention in the model's target namespace. Null if none.
     */
    public SchemaType getSchemaType(Class c) {
        TypeFactory[] tfs = allTypeFactories();
        for (int i = 0; i < tfs.length; i++) {
            try {
                javax.xml.namespace.QName jq = tfs[i].getSchemaType(c);
                if (jq != null) {
                    SchemaType st = getSchemaType(new QName(jq.getNamespaceURI(), jq.getLocalPart()));
                    if (st != null) {
                        return st;
                    }
                }
            } catch (Exception e) {
                // not mapped by this factory
            }
        }
        try {
            Object q = c.getField("QNAME").get(null);
            if (q instanceof javax.xml.namespace.QName) {
                javax.xml.namespace.QName jq = (javax.xml.namespace.QName) q;
                SchemaType st = getSchemaType(new QName(jq.getNamespaceURI(), jq.getLocalPart()));
                if (st != null) {
                    return st;
                }
            }
        } catch (Exception e) {
            // no QNAME field
        }
        if (model == null) {
            return null;
        }
        String local = c.getName().substring(c.getName().lastIndexOf('.') + 1);
        String ns = model.getTargetNamespace();
        String[] candidates = { local, Character.toLowerCase(local.charAt(0)) + local.substring(1) };
        for (int i = 0; i < candidates.length; i++) {
            SchemaType st = getSchemaType(new QName(ns, candidates[i]));
            if (st != null && c.getName().equals(getClassName(st))) {
                return st;
            }
        }
        return null;
    }

    /**
     * Describes the class of a complex type, of an element with an anonymous type, of a model
     * group or of a union: one get and set (and for choice and union members isSet) per member,
     * each related to its schema member; nested model groups are declared classes.
     */
    public ClassDescription getClassDescription(SchemaType type) {
        if (type == null) {
            return null;
        }
        synchronized (descriptions) {
            TypeDescription cd = (TypeDescription) descriptions.get(type);
            if (cd == null) {
                String name = getClassName(type);
                cd = new TypeDescription(name == null ? "" : name);
                descriptions.put(type, cd);
                describe(cd, type, name);
            }
            return cd;
        }
    }

    private void describe(TypeDescription cd, SchemaType type, String name) {
        if (type == null) {
            return;
        }
        switch (type.getType()) {
        case 3:
            describe(cd, ((Element) type).getDef(), name);
            break;
        case 1:
            SimpleType st = (SimpleType) type;
            if (st.getKind() == 2) {
                SchemaType[] members = st.getUnionTypeArray();
                for (int i = 0; i < members.length; i++) {
                    String prop = members[i].getQName() == null ? "member" + i
                        : members[i].getQName().getLocalPart();
                    cd.addProperty(mangler, prop, members[i], true);
                }
            }
            break;
        case 2:
            describe(cd, ((ComplexType) type).getKind(), name);
            addAttributes(cd, type);
            break;
        case 12:
            // complexContent: the base type's members, then those of the extension
            SchemaType kind = ((com.gallerel.webservices.wsdl.schema.ComplexContentType) type).getKind();
            if (kind != null && kind.getType() == 14) {
                ExtensionType ext = (ExtensionType) kind;
                if (ext.getBase() != null && ext.getBase().getType() == 2) {
                    describe(cd, ext.getBase(), name);
                }
                describe(cd, ext.getKind(), name);
                addAttributes(cd, ext);
            } else if (kind != null && kind.getType() == 7) {
                describe(cd, ((TypeRestriction) kind).getKind(), name);
                addAttributes(cd, kind);
            }
            break;
        case 13:
            // simpleContent: the value, then the attributes of the derivation
            cd.addProperty(mangler, getSimpleTypeFieldName(), type, false);
            addAttributes(cd, ((com.gallerel.webservices.wsdl.schema.SimpleContentType) type).getKind());
            break;
        case 20:
            describe(cd, ((com.gallerel.webservices.wsdl.schema.Group) type).getKind(), name);
            break;
        case 9:
        case 10:
        case 11:
            ContainerType ct = (ContainerType) type;
            int nested = 0;
            for (Iterator i = ct.getSchemaTypes(); i != null && i.hasNext();) {
                SchemaType m = (SchemaType) i.next();
                switch (m.getType()) {
                case 3:
                case 20:
                    cd.addProperty(mangler, m.getQName().getLocalPart(), m, type.getType() == 10);
                    break;
                case 16:
                    cd.addProperty(mangler, "_any", m, type.getType() == 10);
                    break;
                case 9:
                case 10:
                case 11:
                    String prop = "_" + (m.getType() == 10 ? "choice" : "sequence") + nested++;
                    cd.addProperty(mangler, prop, m, type.getType() == 10);
                    TypeDescription inner = new TypeDescription(
                        (name == null ? "" : name + "$") + mangler.toPropertyName(prop));
                    describe(inner, m, inner.getName().toString());
                    cd.addClass(inner);
                    break;
                default:
                    break;
                }
            }
            break;
        default:
            break;
        }
    }

    private void addAttributes(TypeDescription cd, SchemaType type) {
        Iterator attrs = type == null ? null : type.getType() == 2 ? ((ComplexType) type).getAttributeList()
            : type.getType() == 14 ? ((ExtensionType) type).getAttributeList()
            : type.getType() == 7 ? ((TypeRestriction) type).getAttributeList() : null;
        while (attrs != null && attrs.hasNext()) {
            SchemaType a = (SchemaType) attrs.next();
            if (a.getType() == 5) {
                cd.addProperty(mangler, a.getQName().getLocalPart(), a, false);
            }
        }
    }

    /** The description of a class built from the schema. */
    static class TypeDescription extends ClassDescription {

        TypeDescription(String name) {
            super(name);
        }

        void addProperty(NameMangler mangler, String xmlName, SchemaType member, boolean isSet) {
            SchemaFieldDescription fd = new SchemaFieldDescription(member);
            methods.add(new ComplexTypeMethodDescription(mangler.toGetterName(xmlName), fd));
            methods.add(new ComplexTypeMethodDescription(mangler.toSetterName(xmlName), fd));
            if (isSet) {
                methods.add(new ComplexTypeMethodDescription(mangler.toIsSetName(xmlName), fd));
            }
        }

        void addClass(ClassDescription cd) {
            classes.add(cd);
        }
    }
}
