/*
 * Stand-in for the bus's C++ runtime: the natives of NativeConfiguration, over
 * the key=value entries of the bus's configuration file.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;

import java.util.Map;

class NativeConfigurationJni {

    static String getString(NativeConfiguration self, long cppConfig, String name) throws BusException {
        return (String) ((Map) Handles.get(cppConfig)).get(name);
    }

    static String[] getList(NativeConfiguration self, long cppConfig, String name) throws BusException {
        return list(getString(self, cppConfig, name));
    }

    /** The comma-separated items of a value, trimmed; null for null. */
    static String[] list(String value) {
        if (value == null) {
            return null;
        }
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }
}
