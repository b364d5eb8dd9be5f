package com.gallerel.jbus.ntv;

import com.gallerel.jbus.Configuration;

/**
 * The configuration of a native bus, read through the runtime's configuration handle.
 */
public class NativeConfiguration extends Configuration {

    private final long cppConfig;

    public NativeConfiguration(long cppConfig) {
        this.cppConfig = cppConfig;
    }

    /**
     * @return the value of the entry, or null if it is not configured
     */
    public String getString(String cfgEntryName) {
        return getString(cppConfig, cfgEntryName);
    }

    /**
     * @return the items of a list entry, or null if it is not configured
     */
    public String[] getList(String cfgEntryName) {
        return getList(cppConfig, cfgEntryName);
    }

    private native String getString(long cppConfig, String cfgEntryName);

    private native String[] getList(long cppConfig, String cfgEntryName);
}
