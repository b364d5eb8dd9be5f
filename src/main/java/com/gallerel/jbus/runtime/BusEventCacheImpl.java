/*
 * Caches bus events in arrival order under one lock: addEvent appends and trims from the head, the
 * getters return copies, and the flush methods copy and then remove. Selection by ID uses equals,
 * and a null ID matches only events whose ID is null.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusEventCache;
import com.gallerel.jbus.ntv.NativeBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the latest events of a bus, oldest first. When the cache is full, the oldest event is
 * dropped to make room.
 */
public class BusEventCacheImpl implements BusEventCache {

    public static final int DEFAULT_CACHE_SIZE = 100;

    private final LinkedList events = new LinkedList();
    private int cacheSize = DEFAULT_CACHE_SIZE;

    public BusEventCacheImpl(NativeBus bus) {
    }

    public synchronized void addEvent(BusEvent event) {
        events.addLast(event);
        trim();
    }

    public synchronized List getEvents() {
        return new ArrayList(events);
    }

    public synchronized List getEvents(String eventID) {
        return select(eventID, false);
    }

    public synchronized List flushEvents() {
        List flushed = new ArrayList(events);
        events.clear();
        return flushed;
    }

    public synchronized List flushEvents(String eventID) {
        return select(eventID, true);
    }

    /**
     * A smaller size trims at once; for example, size 2 with 5 cached events drops the three
     * oldest.
     */
    public synchronized void setCacheSize(int size) {
        cacheSize = size;
        trim();
    }

    private List select(String eventID, boolean remove) {
        List selected = new ArrayList();
        for (Iterator it = events.iterator(); it.hasNext();) {
            BusEvent event = (BusEvent) it.next();
            if (eventID == null ? event.getID() == null : eventID.equals(event.getID())) {
                selected.add(event);
                if (remove) {
                    it.remove();
                }
            }
        }
        return selected;
    }

    private void trim() {
        // A negative size counts as 0, so the cache is emptied and every later event is dropped
        // straight after it is added.
        while (events.size() > Math.max(cacheSize, 0)) {
            events.removeFirst();
        }
    }
}
