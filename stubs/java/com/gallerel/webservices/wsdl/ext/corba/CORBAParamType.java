/*
 * Stand-in for the maker's WSDL and schema model library: corba:param, an argument with its mode.
 */
package com.gallerel.webservices.wsdl.ext.corba;

import com.gallerel.common.util.QName;

public class CORBAParamType extends CORBAArgType {
    private final String mode;

    public CORBAParamType(String name, QName idltype, String mode) {
        super(name, idltype);
        this.mode = mode;
    }

    /** "in", "out" or "inout". */
    public String getModeType() {
        return mode;
    }
}
