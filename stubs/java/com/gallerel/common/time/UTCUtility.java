/*
 * Stand-in for the maker's common time library: converts between Java time in
 * milliseconds since 1970 and CORBA TimeBase time, in 100 nanosecond units since
 * 15 October 1582.
 */
package com.gallerel.common.time;

import org.omg.TimeBase.UtcT;

public class UTCUtility {

    private static final long OFFSET = 0x01B21DD213814000L;

    public static long absolute_long_to_short(UtcT utc) {
        return (utc.time - OFFSET) / 10000;
    }

    public static long absolute_short_to_long(long millis) {
        return millis * 10000 + OFFSET;
    }
}
