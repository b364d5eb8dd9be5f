/*
 * Stand-in for the maker's WSDL and schema model library: a member of a struct or exception.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

import com.gallerel.common.util.QName;

public class MemberType {
    private final String name;
    private final QName idltype;

    public MemberType(String name, QName idltype) {
        this.name = name;
        this.idltype = idltype;
    }

    public String getName() {
        return name;
    }

    public QName getIdltype() {
        return idltype;
    }
}
