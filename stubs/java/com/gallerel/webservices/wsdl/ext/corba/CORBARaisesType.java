/*
 * Stand-in for the maker's WSDL and schema model library: corba:raises, an exception an operation may raise.
 */
package com.gallerel.webservices.wsdl.ext.corba;

import com.gallerel.common.util.QName;

public class CORBARaisesType {
    private final QName exception;

    public CORBARaisesType(QName exception) {
        this.exception = exception;
    }

    /** The name of the exception in the type mapping. */
    public QName getException() {
        return exception;
    }
}
