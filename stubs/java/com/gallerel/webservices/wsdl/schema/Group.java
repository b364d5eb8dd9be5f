/*
 * Stand-in for the maker's WSDL and schema model library: a reference to a named model group (xsd:group ref);
 * its QName is the group's name and getKind() the group's sequence, choice or all.
 */
package com.gallerel.webservices.wsdl.schema;

import com.gallerel.common.util.QName;

public class Group extends ModelGroupHolderType {
    private String minOccurs = "1";
    private String maxOccurs = "1";

    public Group(QName qname) {
        super(qname, GROUP);
    }

    public String getMinOccurs() {
        return minOccurs;
    }

    public String getMaxOccurs() {
        return maxOccurs;
    }

    void setOccurs(String min, String max) {
        minOccurs = min == null ? "1" : min;
        maxOccurs = max == null ? "1" : max;
    }
}
