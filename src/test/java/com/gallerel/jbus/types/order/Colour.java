/*
 * Enumeration with exactly two shared instances, red and green; fromValue maps schema text back to
 * those same instances and throws IllegalArgumentException for any other text, null included.
 */
package com.gallerel.jbus.types.order;

/** The enumeration Colour of order.wsdl. */
public class Colour {
    public static final Colour RED = new Colour("red");
    public static final Colour GREEN = new Colour("green");

    private final String value;

    private Colour(String value) { this.value = value; }

    public String getValue() { return value; }

    public static Colour fromValue(String value) {
        if (RED.value.equals(value)) {
            return RED;
        } else if (GREEN.value.equals(value)) {
            return GREEN;
        }
        throw new IllegalArgumentException(value);
    }
}
