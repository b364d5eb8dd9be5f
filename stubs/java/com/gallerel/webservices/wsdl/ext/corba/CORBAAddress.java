/*
 * Stand-in for the maker's WSDL and schema model library: corba:address, the object reference of a CORBA port.
 */
package com.gallerel.webservices.wsdl.ext.corba;

public class CORBAAddress {
    private String location;

    public CORBAAddress(String location) {
        this.location = location;
    }

    /** The location attribute: an IOR, corbaloc or file URL. */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
