package com.gallerel.jbus.management.plugin;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.BusPlugInFactory;

/**
 * Factory for creating the ManagementPlugIn instance.
 */
public class ManagementPlugInFactory implements BusPlugInFactory {

    /**
     * Create the plugin.
     *
     * @param  bus                        bus object
     * @return                            instance of the newly created plugin
     * @exception BusException            an error occured while creating the plugin
     * @see   com.gallerel.jbus.Bus
     */
    public BusPlugIn createBusPlugIn(Bus bus) throws BusException {
       return new ManagementPlugIn(bus);
    }

    /**
     * Destroy the plugin.
     *
     * @param  busPlugIn                  BusPlugIn object
     * @see                               com.gallerel.jbus.BusPlugIn
     * @exception BusException            an error occured while destroying the plugin
     */
    public void destroyBusPlugIn(BusPlugIn busPlugIn) throws BusException {
        busPlugIn.busShutdown();
    }
}
