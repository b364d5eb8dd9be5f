/*
 * Stand-in for the maker's WSDL and schema model library: corba:fixed.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

import com.gallerel.common.util.QName;

public class Fixed extends CORBATypeNode {
    private final short digits;
    private final short scale;

    public Fixed(QName qname, String repositoryID, short digits, short scale) {
        super(qname, repositoryID, FIXED);
        this.digits = digits;
        this.scale = scale;
    }

    public short getDigits() {
        return digits;
    }

    public short getScale() {
        return scale;
    }
}
