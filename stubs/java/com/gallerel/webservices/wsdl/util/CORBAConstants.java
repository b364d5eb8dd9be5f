/*
 * Stand-in for the maker's WSDL and schema model library: the names of the CORBA binding: its extension elements and IDL types.
 */
package com.gallerel.webservices.wsdl.util;

import com.gallerel.common.util.QName;

public class CORBAConstants {
    public static final String NS_URI_CORBA = "http://schemas.gallerel.com/bindings/corba";

    public static final QName NT_CORBA_BOOLEAN = new QName(NS_URI_CORBA, "boolean");
    public static final QName NT_CORBA_CHAR = new QName(NS_URI_CORBA, "char");
    public static final QName NT_CORBA_WCHAR = new QName(NS_URI_CORBA, "wchar");
    public static final QName NT_CORBA_DOUBLE = new QName(NS_URI_CORBA, "double");
    public static final QName NT_CORBA_FLOAT = new QName(NS_URI_CORBA, "float");
    public static final QName NT_CORBA_LONG = new QName(NS_URI_CORBA, "long");
    public static final QName NT_CORBA_LONGLONG = new QName(NS_URI_CORBA, "longlong");
    public static final QName NT_CORBA_OCTET = new QName(NS_URI_CORBA, "octet");
    public static final QName NT_CORBA_SHORT = new QName(NS_URI_CORBA, "short");
    public static final QName NT_CORBA_STRING = new QName(NS_URI_CORBA, "string");
    public static final QName NT_CORBA_WSTRING = new QName(NS_URI_CORBA, "wstring");
    public static final QName NT_CORBA_ULONG = new QName(NS_URI_CORBA, "ulong");
    public static final QName NT_CORBA_ULONGLONG = new QName(NS_URI_CORBA, "ulonglong");
    public static final QName NT_CORBA_USHORT = new QName(NS_URI_CORBA, "ushort");
    public static final QName NT_CORBA_ANY = new QName(NS_URI_CORBA, "any");
    public static final QName NE_CORBA_ADDRESS = new QName(NS_URI_CORBA, "address");
    public static final QName NE_CORBA_BINDING = new QName(NS_URI_CORBA, "binding");
    public static final QName NE_CORBA_OPERATION = new QName(NS_URI_CORBA, "operation");
    public static final QName NE_CORBA_POLICY = new QName(NS_URI_CORBA, "policy");
    public static final QName NE_CORBA_TYPEMAPPING = new QName(NS_URI_CORBA, "typeMapping");
}
