/*
 * Stand-in for the bus's C++ runtime: the part cells that request-level
 * interceptors read and write (the natives of NativeRequestInterceptor). A
 * cell is a one-element array under a handle, holding the part's Java value.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;

class NativeRequestInterceptorJni {

    static Object[] cell(long part) throws BusException {
        return (Object[]) Handles.get(part);
    }

    static Object[] getPartValues(NativeRequestInterceptor self, long[] parts, int[] types) throws BusException {
        Object[] values = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = cell(parts[i])[0];
        }
        return values;
    }

    static void setPartValues(NativeRequestInterceptor self, long[] parts, int[] types, Object[] values)
        throws BusException {
        for (int i = 0; i < parts.length; i++) {
            cell(parts[i])[0] = values[i];
        }
    }
}
