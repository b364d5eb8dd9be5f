package com.gallerel.schemas.transports.mq.context;

import com.gallerel.webservices.reflect.types.TypeFactory;

import javax.xml.namespace.QName;

/**
 * The type factory of the MQ transport context (mq.xsd) namespace.
 * The Java code uses no type of that namespace, so nothing is mapped; registering it makes the
 * namespace and its schema known to the bus.
 */
public class MqTypeFactory
    implements TypeFactory
{
    private final String schemaLocation;

    public MqTypeFactory(String schemaLocation)
    {
        this.schemaLocation = schemaLocation;
    }

    public String[] getSupportedNamespaces()
    {
        return new String[] { "http://schemas.gallerel.com/transports/mq/context" };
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
