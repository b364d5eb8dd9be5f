package com.gallerel.jbus.management;

import com.gallerel.jbus.BusEvent;

import javax.management.MBeanServer;

/**
 * The <code>MBeanServerEvent</code> is the event that announces an
 * MBeanServer to the ManagementPlugIn.
 */
public class MBeanServerEvent extends BusEvent {
    public final static String MBEAN_SERVER_EVENT = "iona.mbean.server.event";

    /**
     * Constructor.
     *
     * @param mbeanServer The MBeanServer that is being announced.
     */
    public MBeanServerEvent(MBeanServer mbeanServer) {
        super(mbeanServer, MBEAN_SERVER_EVENT);
    }
}
