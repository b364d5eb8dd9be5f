package com.gallerel.jbus.management.plugin;

import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.management.ManagedComponent;
import com.gallerel.jbus.management.ManagedComponentCreatedEvent;
import com.gallerel.jbus.management.ManagedComponentRemovedEvent;
import com.gallerel.jbus.management.ManagementEventFilter;
import com.gallerel.jbus.management.ManagementEventListener;

/**
 * Simple class to listen for ManagedComponentEvents and pass them to the
 * MBeanBuilder for processing.
 */
public class ManagedComponentEventListener implements ManagementEventListener {
    private MBeanBuilder    mbeanBuilder = null;
    private ManagementEventFilter eventFilter = null;

    /**
     * Constructor.
     */
    public ManagedComponentEventListener(MBeanBuilder mbeanBuilder) {
        this.mbeanBuilder = mbeanBuilder;
        eventFilter = new ManagementEventFilter();
    }

    /**
     * Builds or removes the MBean of the event's component.
     * @param busEvent The event being sent (if the filter allows)
     */
    public void processEvent(BusEvent busEvent) throws BusException {
        if (eventFilter.isEventEnabled(busEvent)) {
            ManagedComponent managedComponent = (ManagedComponent)busEvent.getSource();
            if (busEvent instanceof ManagedComponentCreatedEvent) {
                mbeanBuilder.buildMBean(managedComponent);
            } else if (busEvent instanceof ManagedComponentRemovedEvent) {
                mbeanBuilder.removeMBean(managedComponent);
            }


        }
    }
}
