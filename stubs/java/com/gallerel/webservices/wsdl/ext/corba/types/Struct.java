/*
 * Stand-in for the maker's WSDL and schema model library: corba:struct.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

import com.gallerel.common.util.QName;
import java.util.ArrayList;
import java.util.List;

public class Struct extends CORBATypeNode {
    private final List members = new ArrayList();

    public Struct(QName qname, String repositoryID) {
        this(qname, repositoryID, STRUCT);
    }

    Struct(QName qname, String repositoryID, int corbaType) {
        super(qname, repositoryID, corbaType);
    }

    /** The MemberTypes, in order. */
    public List getMembers() {
        return members;
    }
}
