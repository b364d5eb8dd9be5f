/*
 * Reads the management plugin's settings once, in the constructor, from the bus Configuration and
 * serves them through the ManagementPlugInConfiguration getters. Each setting is looked up under a
 * key prefixed with the plugin's name. A missing value falls back to false, or to NO_ADAPTOR_PORT
 * for the port.
 */
package com.gallerel.jbus.management.plugin;

import com.gallerel.jbus.Configuration;

/**
 * The management plugin configuration implementation.
 */
class ManagementPlugInConfigurationImpl implements ManagementPlugInConfiguration {

    private static final String HTTP_ADAPTOR_ENABLED_KEY = "http_adaptor:enabled";
    private static final String HTTP_ADAPTOR_PORT        = "http_adaptor:port";
    private static final int    NO_ADAPTOR_PORT          = -1;
    private static final String MBEAN_SERVER_KEY         = "foreign:mbean_server";

    boolean       httpAdaptorEnabled;
    int           httpAdaptorPort;
    boolean       foreignMBeanServer;
    Configuration configuration = null;

    // Read the configuration

    ManagementPlugInConfigurationImpl(Configuration jbusConfiguration) {
        String value;

        // Keep the original properties around.
        this.configuration = jbusConfiguration;

        // load up the HTTP adaptor configuration...
        value = getConfigForKey(HTTP_ADAPTOR_ENABLED_KEY);
        if (value != null) {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other text,
            // such as "yes", reads as false.
            this.httpAdaptorEnabled = Boolean.valueOf(value).booleanValue();
        } else {
            this.httpAdaptorEnabled = false;
        }
        value = getConfigForKey(HTTP_ADAPTOR_PORT);
        if (value != null) {
            // Integer.parseInt throws NumberFormatException for non-numeric text, and that
            // exception leaves the constructor.
            this.httpAdaptorPort = Integer.parseInt(value);
        } else {
            // A missing port switches the adaptor off even when the enabled key says "true", so
            // isHttpAdaptorEnabled() never returns true alongside NO_ADAPTOR_PORT; this runs after
            // the enabled key is read, or the override would be lost.
            httpAdaptorPort = NO_ADAPTOR_PORT;
            httpAdaptorEnabled = false;
        }
        value = getConfigForKey(MBEAN_SERVER_KEY);
        if (value != null) {
            this.foreignMBeanServer = Boolean.valueOf(value).booleanValue();
        } else {
            this.foreignMBeanServer = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isHttpAdaptorEnabled() {
        return httpAdaptorEnabled;
    }

    /**
     * {@inheritDoc}
     */
    public int httpAdaptorPort() {
        return httpAdaptorPort;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isForeignMBeanServer() {
        return this.foreignMBeanServer;
    }

    private String getConfigForKey(String key) {
        // For example, the key "http_adaptor:port" is looked up as "plugins:", then
        // BUS_MANAGEMENT_PLUGIN_NAME, then ":http_adaptor:port".
        StringBuffer sb = new StringBuffer("plugins:");
        sb.append(ManagementPlugIn.BUS_MANAGEMENT_PLUGIN_NAME);
        sb.append(":");
        sb.append(key);
        return configuration.getString(sb.toString());
    }
}
