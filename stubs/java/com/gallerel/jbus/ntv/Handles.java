/*
 * Stand-in for the bus's C++ runtime: its objects are kept here and handed to
 * the Java code as the opaque long "pointers" it passes back. 0 is never used.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Handles {

    private static final AtomicLong NEXT = new AtomicLong();
    private static final Map OBJECTS = new ConcurrentHashMap();

    private Handles() {}

    public static long put(Object o) {
        long handle = NEXT.incrementAndGet();
        OBJECTS.put(Long.valueOf(handle), o);
        return handle;
    }

    /** The object of a live handle; a stale or unknown one raises a BusException. */
    public static Object get(long handle) throws BusException {
        Object o = OBJECTS.get(Long.valueOf(handle));
        if (o == null) {
            throw new BusException("No runtime object for handle " + handle);
        }
        return o;
    }

    public static Object remove(long handle) {
        return OBJECTS.remove(Long.valueOf(handle));
    }
}
