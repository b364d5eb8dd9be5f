/*
 * Stand-in for the maker's WSDL and schema model library: a type of the CORBA type mapping; getCorbaType()
 * tells the kind: 1 struct, 2 union, 5 sequence, 9 enum, 10 fixed, 14 exception.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

import com.gallerel.common.util.QName;
import com.gallerel.webservices.wsdl.service.Node;

public class CORBATypeNode implements Node {
    public static final int STRUCT = 1;
    public static final int UNION = 2;
    public static final int SEQUENCE = 5;
    public static final int ENUM = 9;
    public static final int FIXED = 10;
    public static final int EXCEPTION = 14;

    private final QName qname;
    private final String repositoryID;
    private final int corbaType;

    protected CORBATypeNode(QName qname, String repositoryID, int corbaType) {
        this.qname = qname;
        this.repositoryID = repositoryID;
        this.corbaType = corbaType;
    }

    public QName getQName() {
        return qname;
    }

    public String getRepositoryID() {
        return repositoryID;
    }

    public int getCorbaType() {
        return corbaType;
    }

    public String getNodeType() {
        return Node.CORBA_TYPE_NODE;
    }
}
