/*
 * Stand-in for the maker's WSDL and schema model library: corba:enumerator.
 */
package com.gallerel.webservices.wsdl.ext.corba.types;

public class Enumerator {
    private final String value;

    public Enumerator(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
