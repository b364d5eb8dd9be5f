/*
 * Stand-in for the maker's WSDL and schema model library: corba:union.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

import com.gallerel.common.util.QName;
import java.util.ArrayList;
import java.util.List;

public class Union extends CORBATypeNode {
    private final QName discriminator;
    private final List branches = new ArrayList();

    public Union(QName qname, String repositoryID, QName discriminator) {
        super(qname, repositoryID, UNION);
        this.discriminator = discriminator;
    }

    public QName getDiscriminator() {
        return discriminator;
    }

    /** The UnionBranches, in order. */
    public List getUnionBranches() {
        return branches;
    }
}
