package com.gallerel.jbus;

/**
 * Platform neutral interface for retrieving configuration metadata external to a binding.
 */
public abstract class Configuration {

    /** Retrieve a list of configuration values for the given key.
     *
     * @param cfgEntryName Configuration Key
     * @return String array of configuration information
    */
    public abstract String[] getList(String cfgEntryName);

    /** Retrieve a configuration value for the given key.
     *
     * @param cfgEntryName Configuration Key
     * @return configuration information
    */
    public abstract String getString(String cfgEntryName);
}
