/*
 * Stand-in for the maker's reflection library: a parameter of a described method.
 */
package com.gallerel.webservices.reflect;

public class ParameterDescription {

    protected String name;

    public ParameterDescription(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
