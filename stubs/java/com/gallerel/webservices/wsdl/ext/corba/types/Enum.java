/*
 * Stand-in for the maker's WSDL and schema model library: corba:enum.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

import com.gallerel.common.util.QName;
import java.util.ArrayList;
import java.util.List;

public class Enum extends CORBATypeNode {
    private final List enumerators = new ArrayList();

    public Enum(QName qname, String repositoryID) {
        super(qname, repositoryID, ENUM);
    }

    /** The Enumerators, in order. */
    public List getEnumerators() {
        return enumerators;
    }
}
