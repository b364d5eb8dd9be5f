package com.gallerel.schemas;

import com.gallerel.webservices.reflect.types.TypeFactory;

import javax.xml.namespace.QName;

/**
 * The type factory of a context schema's namespace. It maps no type: registering it makes the
 * namespace and its schema known to the bus. A subclass maps the types its Java code uses.
 */
public class ContextTypeFactory
    implements TypeFactory
{
    private final String namespace;
    private final String schemaLocation;

    protected ContextTypeFactory(String namespace, String schemaLocation)
    {
        this.namespace = namespace;
        this.schemaLocation = schemaLocation;
    }

    public String[] getSupportedNamespaces()
    {
        return new String[] { namespace };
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
