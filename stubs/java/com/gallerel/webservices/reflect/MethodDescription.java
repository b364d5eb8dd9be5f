/*
 * Stand-in for the maker's reflection library: a method of a described class,
 * with its name and the exception classes it declares.
 */
package com.gallerel.webservices.reflect;

import java.util.ArrayList;
import java.util.List;

public class MethodDescription {

    protected String name;
    protected final List exceptions = new ArrayList();

    public MethodDescription(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ClassDescription[] getExceptionTypes() {
        return (ClassDescription[]) exceptions.toArray(new ClassDescription[exceptions.size()]);
    }

    public String toString() {
        return name;
    }
}
