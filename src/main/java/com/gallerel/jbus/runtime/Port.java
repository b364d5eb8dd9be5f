package com.gallerel.jbus.runtime;

import com.gallerel.jbus.BusException;

/**
 * A <code>Port</code> represents the port element in WSDL.
 */
public abstract class Port {
    /**
     * Creates a new <code>Operation</code> object;
     *
     * @param wsdlOperationName WSDL operation name that this object represents
     * @return newly created operation
     */
    public abstract Operation createOperation(String wsdlOperationName);

    /**
     * Reqister the port with Runtime so messages to this port is routed here.
     */
    public abstract void activate() throws BusException;

    /**
     * Unregister the port with Runtime.
     */
    public abstract void deactivate() throws BusException;
}
