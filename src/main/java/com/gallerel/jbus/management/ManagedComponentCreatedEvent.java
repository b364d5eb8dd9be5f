package com.gallerel.jbus.management;

/**
 * Event to indicate that an Instrumented entity that implements
 * the <code>ManagedComponent</code> interface has been created. The purpose
 * of the Event is mainly so that the plugin can listen for these appearing
 * and perform the MBean wrapping that allows it to be exposed via an MBeanServer.
 */
public class ManagedComponentCreatedEvent extends ManagedComponentEvent {


    /**
     * Constructor.
     *
     * @param managedComponent The component to which this event is associated.
     */
    public ManagedComponentCreatedEvent(ManagedComponent managedComponent) {
        super(managedComponent);
    }
}
