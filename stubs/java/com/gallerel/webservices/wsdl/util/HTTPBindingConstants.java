/*
 * Stand-in for the maker's WSDL and schema model library: the names of the WSDL HTTP binding.
 */
package com.gallerel.webservices.wsdl.util;

import com.gallerel.common.util.QName;

public class HTTPBindingConstants {
    public static final String NS_URI_HTTP = "http://schemas.xmlsoap.org/wsdl/http/";
    public static final QName NE_HTTP_ADDRESS = new QName(NS_URI_HTTP, "address");
}
