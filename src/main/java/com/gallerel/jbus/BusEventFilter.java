package com.gallerel.jbus;

/**
 * Interface for filtering the Bus level event object dispatch to BusEventListeners.
 *
 * @use The <code>EventFilter</code> in some way prevents a <code>BusEvent</code> from being directed to a receiver.
 */
public interface BusEventFilter {

    /**
     * @return enabled or disabled based on the specified event.
     */
    public boolean isEventEnabled(BusEvent event);
}
