package com.gallerel.jbus;

/**
 * @use Can be used by all the classes that need to use some
 * Constant values for the fields used by the classes.
 */
public interface BusConstants {
    static final String ARTIX_SERVLET_SERVICE_QNAME = "artix_servlet:service_qname";
    /**
     * Plain string keys; readers must use exactly these values.
     */
    static final String BUS_PLUGIN_CLASSLOADERS = "bus.plugin.classloaders";
}
