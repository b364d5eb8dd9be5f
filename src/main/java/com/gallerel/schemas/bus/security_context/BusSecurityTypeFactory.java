package com.gallerel.schemas.bus.security_context;

import com.gallerel.webservices.reflect.types.TypeFactory;

import javax.xml.namespace.QName;

/**
 * The type factory of the bus security context (bus-security.xsd) namespace.
 * The Java code uses no type of that namespace, so nothing is mapped; registering it makes the
 * namespace and its schema known to the bus.
 */
public class BusSecurityTypeFactory
    implements TypeFactory
{
    private final String schemaLocation;

    public BusSecurityTypeFactory(String schemaLocation)
    {
        this.schemaLocation = schemaLocation;
    }

    public String[] getSupportedNamespaces()
    {
        return new String[] { "http://schemas.gallerel.com/bus/security_context" };
    }

    public QName getSchemaType(Class jclass)
    {
        return null;
    }

    public Class getJavaType(QName qname)
    {
        return null;
    }

    public Class getJavaTypeForElement(QName qname)
    {
        return null;
    }

    public Class getJavaException(QName qname)
    {
        return null;
    }

    public String getTypeResourceLocation()
    {
        return schemaLocation;
    }
}
