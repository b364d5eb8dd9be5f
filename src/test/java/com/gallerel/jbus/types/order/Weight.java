/*
 * Holds one Weight value, a decimal with its unit, and compares and hashes on both.
 */
package com.gallerel.jbus.types.order;

import java.math.BigDecimal;
import java.util.Objects;

import javax.xml.namespace.QName;

/** The simple content type Weight of order.wsdl: a decimal with a unit attribute. */
public class Weight {
    public static final QName QNAME = new QName("http://types.jbus.gallerel.com/order", "Weight");

    private BigDecimal value;
    private String unit;

    public BigDecimal get_value() { return value; }
    public void set_value(BigDecimal value) { this.value = value; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }

    public boolean equals(Object o) {
        // BigDecimal.equals also compares scale, so a weight of 1.0 and one of 1.00 in the same
        // unit are not equal.
        return o instanceof Weight && Objects.equals(value, ((Weight) o).value) && Objects.equals(unit, ((Weight) o).unit);
    }

    public int hashCode() { return Objects.hash(value, unit); }
}
