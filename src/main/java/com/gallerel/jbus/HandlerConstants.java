package com.gallerel.jbus;

/**
 * @use Can be used by all the classes that need to use some
 * Constant values for the fields used by the classes.
 */
public class HandlerConstants {

    /**
     * Key strings; lookups depend on these exact values.
     */
    public static final String SERVICE_NAME = "service.name";
    public static final String PORT_NAME = "port.name";
    public static final String BUS = "bus";
}
