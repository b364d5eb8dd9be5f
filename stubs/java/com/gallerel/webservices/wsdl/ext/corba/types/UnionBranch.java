/*
 * Stand-in for the maker's WSDL and schema model library: corba:unionbranch, a member of a union with its case labels.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

import com.gallerel.common.util.QName;
import java.util.ArrayList;
import java.util.List;

public class UnionBranch extends MemberType {
    private final List cases = new ArrayList();

    public UnionBranch(String name, QName idltype) {
        super(name, idltype);
    }

    /** The CaseTypes. */
    public List getCases() {
        return cases;
    }
}
