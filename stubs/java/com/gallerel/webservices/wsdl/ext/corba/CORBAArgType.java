/*
 * Stand-in for the maker's WSDL and schema model library: an argument of a CORBA operation (corba:return, and the base of corba:param).
 */
package com.gallerel.webservices.wsdl.ext.corba;

import com.gallerel.common.util.QName;

public class CORBAArgType {
    private final String name;
    private final QName idltype;

    public CORBAArgType(String name, QName idltype) {
        this.name = name;
        this.idltype = idltype;
    }

    public String getName() {
        return name;
    }

    /** The IDL type: a corba: primitive or a type of the type mapping. */
    public QName getIdltype() {
        return idltype;
    }
}
