package com.gallerel.jbus;

import java.lang.reflect.Method;

/**
 * 
 * Interface for dispatching domain specific messages.
 *
 */
public abstract class Servant
{
    /**
     * Both values are fixed at construction and returned as given, null included.
     */
    private final String wsdlLocation;
    private final Bus theBus;

    /**
     * Constructs the Servant object
     * 
     * @param wsdlLocation (the location of the wsdl)
     * @param theBus       (the bus)
     */
    public Servant(String wsdlLocation,
                   Bus theBus)
    { 
        // Nothing is validated or resolved here. Subclasses read these through the getters.
        this.wsdlLocation = wsdlLocation;
        this.theBus = theBus;
    }

    /**
     * Generates a new instance of the target interface.
     */
    abstract public Object getTargetObject() throws BusException; 
    
    /**
     * Invoke the target method by reflection.
     */
    abstract public Object invoke (Object target,
                          Method method,
                          Object [] params) throws
        BusException;

    public String getWSDLLocation()
    {
        return wsdlLocation;
    }

    public Bus getBus()
    {
        return theBus;
    }
}
