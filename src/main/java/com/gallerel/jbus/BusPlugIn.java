package com.gallerel.jbus;

public abstract class BusPlugIn {

    /**
     * Set once at construction. getBus returns exactly what the factory passed, null included.
     */
    private final Bus theBus;

    /**
     * Constructs <Code>BusPlugIn</Code> which should have a reference to the Bus.
     *
     * @param bus The Bus
     */
    public BusPlugIn(Bus bus) {
        theBus = bus;
    }

    /** called at init time
     *
     * @throws BusException plugin initialization is abnormal;
     */
    public abstract void busInit() throws BusException;

    /*
     * @throws BusException plugin shutdown is abnormal;
    */
    public abstract void busShutdown() throws BusException;

    /*
     * @return Bus
    */
    public Bus getBus() {
        return theBus;
    }
}
