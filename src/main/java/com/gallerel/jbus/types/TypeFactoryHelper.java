/*
 * Turns a QName plus a kind flag (schema type, global element or fault message) into a TypeHandler
 * for the Java class that the wrapped TypeFactory maps it to. getTypeHandler first makes sure a
 * SchemaTypeFactory exists. That factory is built once, from the WSDL model found at the
 * TypeFactory's resource location, or taken from TypeUtils.FACTORY when no model is available.
 * Primitive names skip the model. Every other name is looked up in the model, and the lookup fails
 * with an exception when the model, the schema node or the Java class is missing.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.map.WeakIdentityHashMap;
import com.gallerel.webservices.reflect.types.TypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactoryCache;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.ModelCache;
import com.gallerel.webservices.wsdl.schema.PrimitiveType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.service.MessageNode;
import com.gallerel.webservices.wsdl.service.MessagePartNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.TypeNode;

import java.util.Iterator;

import javax.xml.namespace.QName;

public class TypeFactoryHelper {

    /**
     * Flags for getTypeHandler that choose how the QName is looked up: as a schema type (1), as a
     * global element (2), or as a fault message (3).
     */
    static final Integer TYPE = new Integer(1);

    static final Integer ELEMENT = new Integer(2);

    static final Integer EXCEPTION = new Integer(3);

    final static WeakIdentityHashMap schemaFactoryCache = new WeakIdentityHashMap();

    private TypeFactory typeFactory;

    private Model model = null;

    private SchemaTypeFactory schemaTypeFactory = null;

    public TypeFactoryHelper(TypeFactory typeFactory) throws Exception {
        this.typeFactory = typeFactory;
    }

    /**
     * Does its work only on the first call for this helper, and is synchronized so concurrent
     * first calls build the factory once. model stays null when the location is null or ModelCache
     * returns null, and later non-primitive lookups then fail with "WSDL Model is null".
     */
    private synchronized void createSchemaTypeFactory() throws Exception {
        if (schemaTypeFactory != null) {
            return;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The context class loader is switched to this class's loader while the model is loaded,
        // and the finally block restores the caller's loader even when loading throws.
        try {
            // make sure the class loader of this helper is in control
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            // look up the model for the type resource location
            String wsdlLocation = typeFactory.getTypeResourceLocation();
            if (wsdlLocation != null) {
                model = ModelCache.get(wsdlLocation, true);
                if (model != null) {
                    schemaTypeFactory = SchemaTypeFactoryCache
                            .getSchemaTypeFactory(model);
                }
            }
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
        // If no model-based factory was obtained, the shared TypeUtils.FACTORY is used, so
        // schemaTypeFactory is never null after this method returns normally.
        if (schemaTypeFactory == null) {
            // Use processor specific implementation
            schemaTypeFactory = TypeUtils.FACTORY;
        }
    }

    public TypeHandler getTypeHandler(QName type, Integer typeFlag)
            throws Exception {
        // A null flag means a schema type lookup.
        if (typeFlag == null) {
            typeFlag = TYPE;
        }
        if (this.typeFactory == null) {
            throw new Exception("Type factory is null");
        }
        com.gallerel.common.util.QName qn = new com.gallerel.common.util.QName(type
                .getNamespaceURI(), type.getLocalPart());
        Object node = null;
        String kind = "";
        Class javaClass = null;
        MessagePartNode mpn = null;
        createSchemaTypeFactory();
        // Built-in primitive names resolve to a PrimitiveType and a Java primitive class without
        // the WSDL model.
        if (TypeUtils.isPrimitiveType(qn)) {
            node = new PrimitiveType(qn);
            javaClass = TypeUtils.getJavaPrimitiveType(qn);
        } else {
            if (this.model == null) {
                throw new Exception("WSDL Model is null");
            }
            if (TYPE.equals(typeFlag)) {
                node = (SchemaType) this.model.querySchemaNode(qn, false);
                javaClass = this.typeFactory.getJavaType(type);
                kind = "type: ";
            } else if (ELEMENT.equals(typeFlag)) {
                node = (SchemaType) this.model.querySchemaNode(qn, true);
                javaClass = this.typeFactory.getJavaTypeForElement(type);
                kind = "element: ";
            } else if (EXCEPTION.equals(typeFlag)) {
                // For exceptions the QName names a WSDL message; only its first part is used, and
                // that part's schema type and name go to the ExceptionHandler below.
                MessageNode msgn = (MessageNode) this.model.query(
                        Node.MESSAGE_NODE, qn);
                Iterator parts = msgn.getParts();
                mpn = (MessagePartNode) parts.next();
                node = (SchemaType) mpn.getType();
                javaClass = this.typeFactory.getJavaException(type);
                kind = "exception: ";
            }
        }
        // An unrecognised typeFlag leaves node null, so it fails here with an empty prefix.
        if (node == null) {
            throw new Exception(kind + type + " not found in "
                    + this.typeFactory.getTypeResourceLocation());
        }
        if (javaClass == null) {
            throw new Exception("Could not find java class for " + kind + type);
        }
        TypeHandler th;
        // Types and elements go through TypeUtils with the helper's schema factory, while
        // exceptions get an ExceptionHandler keyed by the message name and the part name.
        if (!EXCEPTION.equals(typeFlag)) {
            th = TypeUtils
                    .getTypeHandler(javaClass, (TypeNode) node, this.schemaTypeFactory);
        } else {
            th = new ExceptionHandler(qn, mpn.getQName(), javaClass, (SchemaType)node,
                  this.schemaTypeFactory);
        }
        return th;
    }

    /**
     * Delegates to the wrapped TypeFactory.
     */
    public String[] getSupportedNamespaces() {
        return this.typeFactory.getSupportedNamespaces();
    }
}
