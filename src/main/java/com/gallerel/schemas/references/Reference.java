/*
 * Holds a service reference made of port entries, a service QName and a WSDL location. It is the
 * class that XMLUtils writes and reads against the references schema, and its _getQName supplies
 * the QName that XMLUtils finds by reflection.
 */
package com.gallerel.schemas.references;

import java.util.Arrays;

import javax.xml.namespace.QName;

public class Reference
{
    public static final String TARGET_NAMESPACE = "http://schemas.gallerel.com/references";
    public static final QName QNAME = new QName("http://schemas.gallerel.com/references",
                                                "Reference");
    private ReferencePort[] port;
    private QName service;
    private String wsdlLocation;

    public ReferencePort[] getPort()
    {
        return port;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller show through.
     */
    public void setPort(ReferencePort port[])
    {
        this.port = port;
    }

    public QName getService()
    {
        return service;
    }

    public void setService(QName service)
    {
        this.service = service;
    }

    public String getWsdlLocation()
    {
        return wsdlLocation;
    }

    public void setWsdlLocation(String wsdlLocation)
    {
        this.wsdlLocation = wsdlLocation;
    }

    /**
     * XMLUtils.getObjectQName finds this method by reflection, so it must stay declared on this
     * class itself.
     */
    public QName _getQName()
    {
        return QNAME;
    }

    /**
     * Writes one "name : value" line per non-null field and returns an empty string when all
     * fields are null. Ports print through Arrays.asList, so each uses its own toString.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        if (port != null)
        {
            str.append("port : " + Arrays.asList(port).toString() + "\n");
        }
        if (service != null)
        {
            str.append("service : " + service + "\n");
        }
        if (wsdlLocation != null)
        {
            str.append("wsdlLocation : " + wsdlLocation + "\n");
        }
        return str.toString();
    }
}
