package com.gallerel.jbus.management;

/**
 * The Instrumentation interface is empty. It marks the classes that hold the
 * management attributes, operations and events of a managed component.
 */
public interface Instrumentation {

}
