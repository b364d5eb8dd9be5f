package com.gallerel.jbus;

/**
 * Factory interface that is invoked to create a BusPlugIn object.
 */
public interface BusPlugInFactory {

    /**
     * Method called by JBUS when instantiating a plugin to associate with a Bus
     *
     * @param bus The Bus
     * @return The custom implemented plugin
     */
    public BusPlugIn createBusPlugIn(Bus bus) throws BusException;

    /**
     * Method called by JBUS when destroying a plugin
     *
     * @param busPlugIn The plugin that was used.
     */
    public void destroyBusPlugIn(BusPlugIn busPlugIn) throws BusException;
}
