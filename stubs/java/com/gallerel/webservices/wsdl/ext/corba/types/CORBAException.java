/*
 * Stand-in for the maker's WSDL and schema model library: corba:exception.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

import com.gallerel.common.util.QName;

public class CORBAException extends Struct {
    public CORBAException(QName qname, String repositoryID) {
        super(qname, repositoryID, EXCEPTION);
    }
}
