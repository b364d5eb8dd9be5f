package com.gallerel.jbus;

import java.util.List;

/**
 * Interface for storing and delivering BusEvent. Implementations of <Code>BusEventCache</Code> API define the
 * policy for caching <Code>BusEvent</Code>.
 */

public interface BusEventCache {

    /**
     * Adds an event to the cache.
     *
     * @param event
     * object to be added to the cache
     */
    public void addEvent(BusEvent event);

    /**
     * @return a List of <Code>BusEvent</Code>.
     */
    public List getEvents();

    /**
     * @return a List of <Code>BusEvent</Code> specific to an event ID.
     */
    public List getEvents(String eventID);

    /**
     *
     * @return a List of <Code>BusEvent</Code> after it clear all elements of the cache.
     */
    public List flushEvents();

    /**
     *
     * @return a List of <Code>BusEvent</Code> for the specified Event ID after it clear the corresponding elements of the cache.
     */
    public List flushEvents(String eventID);

    /**
     * set number of BusEvents that can be cached
     */
    public void setCacheSize(int size);
}
