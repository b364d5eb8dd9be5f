/*
 * Extends Address with a postcode: equals first requires Address's own equality to hold, then
 * compares postcodes. No hashCode is declared here, so the inherited one applies.
 */
package com.gallerel.jbus.types.order;

import java.util.Objects;

import javax.xml.namespace.QName;

/** The type UkAddress of order.wsdl, derived from Address by extension. */
public class UkAddress extends Address {
    public static final QName QNAME = new QName("http://types.jbus.gallerel.com/order", "UkAddress");

    private String postcode;

    public String getPostcode() { return postcode; }
    public void setPostcode(String postcode) { this.postcode = postcode; }

    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(postcode, ((UkAddress) o).postcode);
    }
}
