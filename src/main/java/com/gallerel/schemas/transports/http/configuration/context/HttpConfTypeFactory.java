package com.gallerel.schemas.transports.http.configuration.context;

import com.gallerel.jbus.ContextConstants;
import com.gallerel.schemas.ContextTypeFactory;

import javax.xml.namespace.QName;

/**
 * Maps the HTTP configuration context types of http-conf.xsd to Java classes.
 */
public class HttpConfTypeFactory
    extends ContextTypeFactory
{
    public HttpConfTypeFactory(String schemaLocation)
    {
        super(ClientType.TARGET_NAMESPACE, schemaLocation);
    }

    public QName getSchemaType(Class jclass)
    {
        return ClientType.class.getName().equals(jclass.getName()) ? ClientType.QNAME : null;
    }

    public Class getJavaType(QName qname)
    {
        return ClientType.QNAME.equals(qname) ? ClientType.class : null;
    }

    /**
     * The outgoing client context element is of type ClientType.
     */
    public Class getJavaTypeForElement(QName qname)
    {
        return ContextConstants.HTTP_CLIENT_OUTGOING_CONTEXTS.equals(qname)
            ? ClientType.class : null;
    }
}
