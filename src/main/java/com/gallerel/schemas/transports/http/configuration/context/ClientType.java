package com.gallerel.schemas.transports.http.configuration.context;

import javax.xml.namespace.QName;

/**
 * Data class for the ClientType type of http-conf.xsd: the HTTP client settings a proxy sets in
 * its outgoing request context.
 */
public class ClientType
{
    public static final String TARGET_NAMESPACE = "http://schemas.gallerel.com/transports/http/configuration";
    public static final QName QNAME = new QName(TARGET_NAMESPACE, "ClientType");
    private String userName;
    private String password;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public QName _getQName()
    {
        return QNAME;
    }
}
