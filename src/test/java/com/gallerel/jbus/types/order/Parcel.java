/*
 * Holds one Parcel value, a size and a weight, each optional, and compares and hashes on both
 * through Objects.equals and Objects.hash, so two null fields match each other.
 */
package com.gallerel.jbus.types.order;

import java.util.Objects;

import javax.xml.namespace.QName;

/** The xsd:all type Parcel of order.wsdl. */
public class Parcel {
    public static final QName QNAME = new QName("http://types.jbus.gallerel.com/order", "Parcel");

    private Size size;
    private Weight weight;

    public Size getSize() { return size; }
    public void setSize(Size size) { this.size = size; }
    public Weight getWeight() { return weight; }
    public void setWeight(Weight weight) { this.weight = weight; }

    public boolean equals(Object o) {
        return o instanceof Parcel && Objects.equals(size, ((Parcel) o).size) && Objects.equals(weight, ((Parcel) o).weight);
    }

    public int hashCode() { return Objects.hash(size, weight); }
}
