package com.gallerel.jbus.runtime;

import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusEventCache;
import com.gallerel.jbus.BusEventFilter;
import com.gallerel.jbus.BusEventListener;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ntv.NativeBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers the events sent on a bus to its listeners. A listener gets an event when its filter is
 * null or enables the event. An event that no listener takes is kept in the bus's event cache, so
 * that a listener added later can still collect it from there.
 */
public class BusEventProcessor {

    private final BusEventCache eventCache;
    // Pairs of listener and filter, in the order they were added.
    private final List listeners = new ArrayList();

    public BusEventProcessor(NativeBus bus, BusEventCache eventCache) {
        this.eventCache = eventCache;
    }

    public void addListener(BusEventListener listener, BusEventFilter filter) {
        synchronized (listeners) {
            listeners.add(new Object[] {listener, filter});
        }
    }

    public void removeListener(BusEventListener listener) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (((Object[]) listeners.get(i))[0] == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    /**
     * A listener's failure is passed on to the sender, so that, for instance, a servant that
     * cannot be registered fails the call that registered it.
     */
    public void processEvent(BusEvent event) throws BusException {
        Object[] entries;
        synchronized (listeners) {
            entries = listeners.toArray();
        }
        boolean delivered = false;
        for (int i = 0; i < entries.length; i++) {
            BusEventListener listener = (BusEventListener) ((Object[]) entries[i])[0];
            BusEventFilter filter = (BusEventFilter) ((Object[]) entries[i])[1];
            if (filter == null || filter.isEventEnabled(event)) {
                delivered = true;
                synchronized (listener) {
                    listener.processEvent(event);
                }
            }
        }
        if (!delivered) {
            eventCache.addEvent(event);
        }
    }
}
