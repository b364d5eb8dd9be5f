/*
 * Stand-in for the maker's WSDL and schema model library: a node that may repeat (element, model group, any).
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;

abstract class Particle extends SchemaType {
    private String minOccurs = "1";
    private String maxOccurs = "1";

    Particle(QName qname, int type) {
        super(qname, type);
    }

    /** "0", "1", ... (default "1"). */
    public String getMinOccurs() {
        return minOccurs;
    }

    /** "1", "5", "unbounded", ... (default "1"). */
    public String getMaxOccurs() {
        return maxOccurs;
    }

    public void setMinOccurs(String minOccurs) {
        this.minOccurs = minOccurs == null ? "1" : minOccurs;
    }

    public void setMaxOccurs(String maxOccurs) {
        this.maxOccurs = maxOccurs == null ? "1" : maxOccurs;
    }
}
