package com.gallerel.jbus.management;

import com.gallerel.jbus.BusEvent;

/**
 * The purpose of this event is to provide a mechanism that allows the
 * ManagementPlugIn to be notified when Instrumented entities in the Bus are
 * created or removed.
 */
public class ManagedComponentEvent extends BusEvent {
    public final static String MANAGED_BUS_EVENT = "iona.bus.managed.event";

    /**
     * Constructor.
     *
     * @param managedComponent - the entity to which this event is associated.
     */
    public ManagedComponentEvent(ManagedComponent managedComponent) {
        super(managedComponent, MANAGED_BUS_EVENT);
    }
}
