package com.gallerel.jbus.bindings.corba.store;

/** The enumeration Size of shop.wsdl. */
public class Size {
    public static final Size SMALL = new Size("SMALL");
    public static final Size LARGE = new Size("LARGE");

    private final String value;

    private Size(String value) { this.value = value; }

    public String getValue() { return value; }

    public static Size fromValue(String value) {
        if (SMALL.value.equals(value)) {
            return SMALL;
        } else if (LARGE.value.equals(value)) {
            return LARGE;
        }
        throw new IllegalArgumentException(value);
    }
}
