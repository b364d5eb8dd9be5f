/*
 * Wraps a plug-in factory, switching the class loader around each call with the same capture and
 * restore pattern. Plug-ins it creates are returned wrapped in DelegatingPlugIn, and
 * destroyBusPlugIn strips that wrapper before delegating. This keeps create and destroy symmetric
 * for the delegate.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.BusPlugInFactory;
import com.gallerel.jbus.util.Utils;

public class DelegatingPlugInFactory implements
        BusPlugInFactory {

    private final BusPlugInFactory factory;
    
    public DelegatingPlugInFactory(BusPlugInFactory factory) {
        this.factory = factory;
    }

    public BusPlugIn createBusPlugIn(Bus bus) throws BusException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.factory);
        try {
            // The plug-in is created with the factory's loader in place, before it is wrapped.
            BusPlugIn plugin = this.factory.createBusPlugIn(bus);
            // DelegatingPlugIn's constructor calls getBus on the plug-in, so that call also runs
            // with the factory's loader in place.
            return new DelegatingPlugIn(plugin);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    /**
     * A DelegatingPlugIn returned by createBusPlugIn is unwrapped, so the factory gets back the
     * plug-in it created.
     */
    public void destroyBusPlugIn(BusPlugIn busPlugIn) throws BusException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.factory);
        try {
            // Arguments that are not DelegatingPlugIn instances are passed on unchanged.
            this.factory.destroyBusPlugIn(busPlugIn instanceof DelegatingPlugIn
                    ? ((DelegatingPlugIn) busPlugIn).getInternalPlugIn() : busPlugIn);
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

}
