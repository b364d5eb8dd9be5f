package com.gallerel.jbus;

/*
 *  Use for identifying the context name and use.
 *  use for context registering
*/
public class ContextType {
    /**
     * Identifies a strict type name to be used in message context.
     */
    public static final int TYPE = 0;

    /**
     * Identifies an element name to be use in message context.
     */
    public static final int ELEMENT = 1;
}
