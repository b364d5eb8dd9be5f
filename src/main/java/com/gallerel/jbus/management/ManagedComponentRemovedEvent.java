package com.gallerel.jbus.management;

/**
 * Event to broadcast the fact that an Instrumented entity that implements
 * the <code>ManagedComponent</code> interface is about to be
 * destroyed. The purpose of the Event is mainly so that the plugin can listen for these
 * occurring and perform the MBean de-registration with the MBeanServer.
 */
public class ManagedComponentRemovedEvent extends ManagedComponentEvent {

    /**
     * Constructor.
     *
     * @param managedComponent The component to which this event is associated.
     */
    public ManagedComponentRemovedEvent(ManagedComponent managedComponent) {
        super(managedComponent);
    }
}
