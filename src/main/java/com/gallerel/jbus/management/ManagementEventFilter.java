package com.gallerel.jbus.management;

import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusEventFilter;

/**
 * Simple event filter that tracks Managed Component events.
 */
public class ManagementEventFilter implements BusEventFilter {

    /**
     * Filter out all Bus events but ones associated with ManagedComponent.
     *
     * @return whether or not to include me.
     */
    public boolean isEventEnabled(BusEvent busEvent) {
        boolean needed = false;

        if (busEvent.getID().equals(ManagedComponentEvent.MANAGED_BUS_EVENT)) needed = true;

        return needed;
    }
}
