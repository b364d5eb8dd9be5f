package com.gallerel.jbus;

import java.util.EventObject;

/**
 * Bus level Event Object that can be dispatched to BusEventListeners.
 *
 */
public class BusEvent extends EventObject {

    /**
     * Event ID of a generic bus event.
     */
    public static final String BUS_EVENT = "iona.bus.event";

    private String eventId;

    /**
     * @param source
     * the source involved.
     * @param id
     * Event ID.
     */
    public BusEvent(Object source, String id) {
        super(source);
        // The ID is stored as given, null included. The source must be non-null, since EventObject
        // rejects null.
        eventId = id;
    }

    /**
     * @return Event ID.
     */
    public String getID() {
        return eventId;
    }
}
