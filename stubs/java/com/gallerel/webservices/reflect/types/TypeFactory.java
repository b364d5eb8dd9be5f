/*
 * Stand-in for the maker's reflection library: a user type factory. It maps the
 * schema types, elements and fault messages of the namespaces it supports to
 * Java classes and back, and names the WSDL or schema that holds those types.
 * A factory registered on the bus takes precedence over the naming convention
 * of reflect.wsdl.NameMangler wherever it maps a name (it returns null elsewhere).
 */
package com.gallerel.webservices.reflect.types;

import javax.xml.namespace.QName;

public interface TypeFactory {

    Class getJavaException(QName exceptionName) throws Exception;

    Class getJavaType(QName qname) throws Exception;

    Class getJavaTypeForElement(QName elementName) throws Exception;

    QName getSchemaType(Class jclass) throws Exception;

    String[] getSupportedNamespaces();

    String getTypeResourceLocation();
}
