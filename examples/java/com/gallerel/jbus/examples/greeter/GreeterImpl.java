package com.gallerel.jbus.examples.greeter;

/** The servant's implementation: computes a greeting from the name it is given. */
public class GreeterImpl implements Greeter {

    public String greet(String name) {
        return "Hello, " + name + " (" + name.length() + " letters)";
    }
}
