/*
 * Stand-in for the maker's WSDL and schema model library: the names of the XML Schema built-in types and namespaces.
 */
package com.gallerel.webservices.wsdl.util;

import com.gallerel.common.util.QName;

public class W3CConstants {
    public static final String NS_URI_XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String NS_URI_XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String NS_URI_SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final QName NT_SOAP_ENC_ARRAY = new QName(NS_URI_SOAP_ENC, "Array");
    public static final QName NA_SOAP_ENC_ARRAY_TYPE = new QName(NS_URI_SOAP_ENC, "arrayType");

    public static final QName NT_SCHEMA_AURI = new QName(NS_URI_XSD, "anyURI");
    public static final QName NT_SCHEMA_BASE64 = new QName(NS_URI_XSD, "base64Binary");
    public static final QName NT_SCHEMA_BOOLEAN = new QName(NS_URI_XSD, "boolean");
    public static final QName NT_SCHEMA_BYTE = new QName(NS_URI_XSD, "byte");
    public static final QName NT_SCHEMA_DATE = new QName(NS_URI_XSD, "date");
    public static final QName NT_SCHEMA_DATETIME = new QName(NS_URI_XSD, "dateTime");
    public static final QName NT_SCHEMA_DECIMAL = new QName(NS_URI_XSD, "decimal");
    public static final QName NT_SCHEMA_DOUBLE = new QName(NS_URI_XSD, "double");
    public static final QName NT_SCHEMA_DURATION = new QName(NS_URI_XSD, "duration");
    public static final QName NT_SCHEMA_FLOAT = new QName(NS_URI_XSD, "float");
    public static final QName NT_SCHEMA_GDAY = new QName(NS_URI_XSD, "gDay");
    public static final QName NT_SCHEMA_GMDAY = new QName(NS_URI_XSD, "gMonthDay");
    public static final QName NT_SCHEMA_GMONTH = new QName(NS_URI_XSD, "gMonth");
    public static final QName NT_SCHEMA_GYEAR = new QName(NS_URI_XSD, "gYear");
    public static final QName NT_SCHEMA_GYMON = new QName(NS_URI_XSD, "gYearMonth");
    public static final QName NT_SCHEMA_HBIN = new QName(NS_URI_XSD, "hexBinary");
    public static final QName NT_SCHEMA_ID = new QName(NS_URI_XSD, "ID");
    public static final QName NT_SCHEMA_IDREF = new QName(NS_URI_XSD, "IDREF");
    public static final QName NT_SCHEMA_INT = new QName(NS_URI_XSD, "int");
    public static final QName NT_SCHEMA_INTEGER = new QName(NS_URI_XSD, "integer");
    public static final QName NT_SCHEMA_LANG = new QName(NS_URI_XSD, "language");
    public static final QName NT_SCHEMA_LONG = new QName(NS_URI_XSD, "long");
    public static final QName NT_SCHEMA_NAME = new QName(NS_URI_XSD, "Name");
    public static final QName NT_SCHEMA_NCNAME = new QName(NS_URI_XSD, "NCName");
    public static final QName NT_SCHEMA_NINT = new QName(NS_URI_XSD, "negativeInteger");
    public static final QName NT_SCHEMA_NMTOKEN = new QName(NS_URI_XSD, "NMTOKEN");
    public static final QName NT_SCHEMA_NMTOKENS = new QName(NS_URI_XSD, "NMTOKENS");
    public static final QName NT_SCHEMA_NNINT = new QName(NS_URI_XSD, "nonNegativeInteger");
    public static final QName NT_SCHEMA_NPINT = new QName(NS_URI_XSD, "nonPositiveInteger");
    public static final QName NT_SCHEMA_NSTRING = new QName(NS_URI_XSD, "normalizedString");
    public static final QName NT_SCHEMA_PINT = new QName(NS_URI_XSD, "positiveInteger");
    public static final QName NT_SCHEMA_QNAME = new QName(NS_URI_XSD, "QName");
    public static final QName NT_SCHEMA_SHORT = new QName(NS_URI_XSD, "short");
    public static final QName NT_SCHEMA_STRING = new QName(NS_URI_XSD, "string");
    public static final QName NT_SCHEMA_TIME = new QName(NS_URI_XSD, "time");
    public static final QName NT_SCHEMA_TOKEN = new QName(NS_URI_XSD, "token");
    public static final QName NT_SCHEMA_UBYTE = new QName(NS_URI_XSD, "unsignedByte");
    public static final QName NT_SCHEMA_UINT = new QName(NS_URI_XSD, "unsignedInt");
    public static final QName NT_SCHEMA_ULONG = new QName(NS_URI_XSD, "unsignedLong");
    public static final QName NT_SCHEMA_USHORT = new QName(NS_URI_XSD, "unsignedShort");
    public static final QName NT_SCHEMA_ANY = new QName(NS_URI_XSD, "any");
    public static final QName NT_SCHEMA_ANYTYPE = new QName(NS_URI_XSD, "anyType");
    public static final QName NT_SCHEMA_ANYSIMPLETYPE = new QName(NS_URI_XSD, "anySimpleType");

    /** The local names of the built-in types, each a PrimitiveType in a model. */
    static final String[] BUILT_IN_TYPES = {
        "anyType", "anySimpleType", "string", "normalizedString", "token", "language", "Name", "NCName",
        "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS", "boolean", "float", "double",
        "decimal", "integer", "nonPositiveInteger", "negativeInteger", "long", "int", "short", "byte",
        "nonNegativeInteger", "positiveInteger", "unsignedLong", "unsignedInt", "unsignedShort",
        "unsignedByte", "duration", "dateTime", "time", "date", "gYearMonth", "gYear", "gMonthDay",
        "gDay", "gMonth", "hexBinary", "base64Binary", "anyURI", "QName", "NOTATION"};

    /** True for a built-in type of XML Schema. */
    public static boolean isBuiltIn(QName name) {
        if (name == null || !NS_URI_XSD.equals(name.getNamespaceURI())) {
            return false;
        }
        return java.util.Arrays.asList(BUILT_IN_TYPES).contains(name.getLocalPart());
    }
}
