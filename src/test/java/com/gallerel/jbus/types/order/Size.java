/*
 * Holds one Size union value, either an int or a Colour; each setter clears the other branch, and
 * equals and hashCode cover both fields.
 */
package com.gallerel.jbus.types.order;

import java.util.Objects;

import javax.xml.namespace.QName;

/** The union Size of order.wsdl: an int or a Colour. */
public class Size {
    public static final QName QNAME = new QName("http://types.jbus.gallerel.com/order", "Size");

    private Integer number;
    private Colour colour;

    /**
     * Call only when isSet_int() is true; with no int set, number is null and intValue throws
     * NullPointerException.
     */
    public int get_int() { return number.intValue(); }
    public void set_int(int value) { number = Integer.valueOf(value); colour = null; }
    public boolean isSet_int() { return number != null; }
    public Colour getColour() { return colour; }
    public void setColour(Colour value) { colour = value; number = null; }
    public boolean isSetColour() { return colour != null; }

    public boolean equals(Object o) {
        return o instanceof Size && Objects.equals(number, ((Size) o).number) && colour == ((Size) o).colour;
    }

    public int hashCode() { return Objects.hash(number, colour); }
}
