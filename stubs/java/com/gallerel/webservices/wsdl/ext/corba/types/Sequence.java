/*
 * Stand-in for the maker's WSDL and schema model library: corba:sequence.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

import com.gallerel.common.util.QName;

public class Sequence extends CORBATypeNode {
    private final QName elemType;
    private final int bound;

    public Sequence(QName qname, String repositoryID, QName elemType, int bound) {
        super(qname, repositoryID, SEQUENCE);
        this.elemType = elemType;
        this.bound = bound;
    }

    public QName getElemType() {
        return elemType;
    }

    /** The bound, 0 for an unbounded sequence. */
    public int getBound() {
        return bound;
    }
}
