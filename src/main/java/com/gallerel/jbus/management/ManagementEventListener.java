package com.gallerel.jbus.management;

import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusEventListener;
import com.gallerel.jbus.BusException;

/**
 * A BusEventListener that listens for <code>ManagedComponentEvent</code>s.
 */
public interface ManagementEventListener extends BusEventListener {

    /**
     * Process a received event.
     *
     * @param event the received event
     */
    void processEvent(BusEvent event) throws BusException;
}
