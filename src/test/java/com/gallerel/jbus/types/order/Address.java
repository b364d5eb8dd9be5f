/*
 * Holds the one field of the schema type Address; equals requires the exact same class as well as
 * an equal city, so an instance of a subclass never equals a plain Address with the same city.
 */
package com.gallerel.jbus.types.order;

import java.util.Objects;

import javax.xml.namespace.QName;

/** The schema type Address of order.wsdl. */
public class Address {
    public static final QName QNAME = new QName("http://types.jbus.gallerel.com/order", "Address");

    private String city;

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(city, ((Address) o).city);
    }

    public int hashCode() { return Objects.hashCode(city); }
}
