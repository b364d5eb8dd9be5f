package com.gallerel.jbus.management.plugin;

/**
 * An interface to the configuration required by the ManagementPlugIn.
 */
public interface ManagementPlugInConfiguration {

    /**
     * Determine whether or not the HTTP adaptor is enabled.
     *
     * @return <code>true</code> when the HTTP adaptor is enabled.
     */
    boolean isHttpAdaptorEnabled();

    /**
     * Return the port on which the HTTP adaptor is running (assuming it
     * is running).
     *
     * @return The adaptors port number.
     */
    int httpAdaptorPort();

    /**
     * Determines whether or not the bus has been configured to work with a pre-existing
     * MBeanServer.
     *
     * @return true if we will wire with a foreign mbean server
     */
    boolean isForeignMBeanServer();
}
