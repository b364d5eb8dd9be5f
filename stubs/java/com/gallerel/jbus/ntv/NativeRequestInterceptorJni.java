/*
 * Stand-in for the bus's C++ runtime: the part cells that request-level
 * interceptors read and write (the natives of NativeRequestInterceptor). A
 * cell is a one-element array under a handle, holding the part's Java value.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.types.TypeHandler;

class NativeRequestInterceptorJni {

    static Object[] cell(long part) throws BusException {
        return (Object[]) Handles.get(part);
    }

    /** The Java value of a part: a type handler's object, else the part itself. */
    static Object value(Object part) throws Exception {
        return part instanceof TypeHandler ? ((TypeHandler) part).getObject() : part;
    }

    /** Puts the values the cells hold into the parts; a type handler part gets its object set. */
    static void setParts(long[] cells, Object[] parts) throws Exception {
        for (int i = 0; i < cells.length; i++) {
            Object v = cell(cells[i])[0];
            if (parts[i] instanceof TypeHandler) {
                ((TypeHandler) parts[i]).setObject(v);
            } else {
                parts[i] = v;
            }
        }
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
