/*
 * Carries one Crate value through plain accessors: an address that is either an Address or a
 * UkAddress, and an array of raw SOAP elements for the wildcard content. The two address setters
 * each clear the other field, so after a setter call at most one isSet method returns true.
 */
package com.gallerel.jbus.types.order;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

/** The type Crate of order.wsdl: the substitution group of address, then xsd:any. */
public class Crate {
    public static final QName QNAME = new QName("http://types.jbus.gallerel.com/order", "Crate");

    private Address address;
    private UkAddress ukAddress;
    private SOAPElement[] any;

    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; this.ukAddress = null; }
    public boolean isSetAddress() { return address != null; }
    public UkAddress getUkAddress() { return ukAddress; }
    public void setUkAddress(UkAddress ukAddress) { this.ukAddress = ukAddress; this.address = null; }
    public boolean isSetUkAddress() { return ukAddress != null; }
    public SOAPElement[] get_any() { return any; }
    public void set_any(SOAPElement[] any) { this.any = any; }
}
