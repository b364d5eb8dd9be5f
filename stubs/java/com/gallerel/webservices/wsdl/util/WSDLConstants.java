/*
 * Stand-in for the maker's WSDL and schema model library: the names of WSDL 1.1 and its SOAP and MIME bindings.
 */
package com.gallerel.webservices.wsdl.util;

import com.gallerel.common.util.QName;

public class WSDLConstants {
    public static final String NS_URI_WSDL = "http://schemas.xmlsoap.org/wsdl/";
    public static final String NS_URI_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
    public static final String NS_URI_MIME = "http://schemas.xmlsoap.org/wsdl/mime/";
    public static final QName NE_SOAP_ADDRESS = new QName(NS_URI_SOAP, "address");
    public static final QName NE_SOAP_BINDING = new QName(NS_URI_SOAP, "binding");
    public static final QName NE_MIME_MULTIPART = new QName(NS_URI_MIME, "multipartRelated");
    public static final QName NE_MIME_PART = new QName(NS_URI_MIME, "part");
    public static final QName NE_MIME_CONTENT = new QName(NS_URI_MIME, "content");
}
