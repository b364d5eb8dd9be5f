/*
 * Stand-in for the maker's reflection library: the description of a Java class
 * as the bus sees it before (or without) loading it: a name, methods and nested
 * classes. The WSDL and schema descriptions in reflect.wsdl fill it.
 */
package com.gallerel.webservices.reflect;

import java.util.ArrayList;
import java.util.List;

public class ClassDescription {

    protected String name;
    protected final List methods = new ArrayList();
    protected final List classes = new ArrayList();

    public ClassDescription() {
    }

    public ClassDescription(String name) {
        this.name = name;
    }

    public MethodDescription[] getDeclaredMethods() {
        return (MethodDescription[]) methods.toArray(new MethodDescription[methods.size()]);
    }

    public ClassDescription[] getDeclaredClasses() {
        return (ClassDescription[]) classes.toArray(new ClassDescription[classes.size()]);
    }

    /** The fully qualified class name. */
    public Object getName() {
        return name;
    }

    /** The class name without its package. */
    public String getLocalName() {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public String toString() {
        return name;
    }
}
