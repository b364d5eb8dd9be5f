/*
 * Stand-in for the maker's WSDL and schema model library: corba:operation, with its params, return and raises.
 */
package com.gallerel.webservices.wsdl.ext.corba;

import java.util.ArrayList;
import java.util.List;

public class CORBAOperation {
    private final String name;
    final List params = new ArrayList();
    final List exceptions = new ArrayList();
    CORBAArgType returnParam;

    public CORBAOperation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The CORBAParamTypes, in order. */
    public List getParams() {
        return params;
    }

    /** The return value, or null for void. */
    public CORBAArgType getReturnParam() {
        return returnParam;
    }

    /** The CORBARaisesTypes. */
    public List getExceptions() {
        return exceptions;
    }
}
