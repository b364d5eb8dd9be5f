/*
 * Stand-in for the maker's WSDL and schema model library: corba:case, a label of a union branch.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

public class CaseType {
    private final String label;

    public CaseType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
