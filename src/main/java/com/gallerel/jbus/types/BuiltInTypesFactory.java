package com.gallerel.jbus.types;

import com.gallerel.webservices.reflect.types.TypeFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.namespace.QName;

/**
 * A TypeFactory implemented for builtin types.
 */

public class BuiltInTypesFactory implements TypeFactory {

    /**
     * Older XML Schema namespaces that are also supported.
     */
    private static final String XMLSCHEMA_NS_1999 = "http://www.w3.org/1999/XMLSchema";
    
    /**
     * Besides the 2001 namespace, this one and the 1999 namespace are both offered by
     * getSupportedNamespaces.
     */
    private static final String XMLSCHEMA_NS_2000 = "http://www.w3.org/2000/10/XMLSchema";
    
    
    public String[] getSupportedNamespaces() {
        // return all three XML Schema combinations and SOAP encoding
        return new String[] {
            "http://www.w3.org/2001/XMLSchema", 
            XMLSCHEMA_NS_2000, 
            XMLSCHEMA_NS_1999, 
            "http://schemas.xmlsoap.org/soap/encoding/"
            };
    }

    /**
     * Given Java class, returns XML Schema QName for builtin type.
     */
    public QName getSchemaType(Class jclass) throws Exception {
        // The lookup uses the common QName, and the result is converted to
        // javax.xml.namespace.QName for the caller.
        com.gallerel.common.util.QName qname = getSchemaType(jclass, TypeUtils.JAVA_PRIMITIVE_MAP);
        if (qname == null) {
            return null;
        }
        return new QName(qname.getNamespaceURI(),qname.getLocalPart());
    }

    /**
     * If type is a builtin, return QName for that type, else null.
     */
    private com.gallerel.common.util.QName getSchemaType(Class type, Map typeMap) throws Exception {
        // The map is scanned linearly. If several QNames map to the same class, the first one in
        // iteration order is returned.
        Iterator it = typeMap.entrySet().iterator(); 
        while (it.hasNext()) {
            Entry entry = (Entry)it.next();
            com.gallerel.common.util.QName qname = (com.gallerel.common.util.QName)entry.getKey();
            Class clazz = (Class)entry.getValue();
            
            // classes are matched by name rather than by identity
            if (clazz != null && clazz.getName().equals(type.getName())) {
                return qname;
            }
        } 

        return null;
    }

    /**
     * If qname is builtin, return corresponding Java type, else null.
     */
    public Class getJavaType(QName qname) throws Exception {
        return TypeUtils.getJavaPrimitiveType(new com.gallerel.common.util.QName(qname.getNamespaceURI(), qname.getLocalPart()));
    }
    
    public Class getJavaTypeForElement(QName elementName) throws Exception {
        // This factory resolves only built-in types, so element lookups always yield null.
        return null;
    }
    
    /**
     * Built-in types define no exceptions, so this always yields null.
     */
    public Class getJavaException(QName exceptionName) throws Exception {
        return null;
    }

    public String getTypeResourceLocation() {
        // built-in types factory has no additional resource.
        return null;
    }
}
