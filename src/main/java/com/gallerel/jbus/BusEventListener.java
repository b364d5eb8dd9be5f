package com.gallerel.jbus;

import java.util.EventListener;

/**
 * Listener for Bus level event object to be processed
 *
 * @see BusEvent
 */
public interface BusEventListener extends EventListener {

    /**
     * Event call-back that will be invoked
     * if listener is registered and event dispatched.
     *
     * @param event the dispatched event
     * @throws BusException If error occurs
     */
    public void processEvent(BusEvent event) throws BusException;
}
