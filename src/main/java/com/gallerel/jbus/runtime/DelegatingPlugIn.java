/*
 * Wraps a bus plug-in so that its init and shutdown calls run between a
 * Utils.setCurrentClassLoader call on the plug-in and a restore of the returned loader. It exposes
 * the wrapped plug-in to the factory in this package so it can be unwrapped.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.util.Utils;

public class DelegatingPlugIn extends BusPlugIn {
    private BusPlugIn plugin;

    public DelegatingPlugIn(BusPlugIn plugin) {
        // Reads the bus from the wrapped plug-in, so a null plug-in fails here with
        // NullPointerException.
        super(plugin.getBus());
        this.plugin = plugin; 
    }

    public void busInit() throws BusException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.plugin);
        try {
            this.plugin.busInit();
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }

    public void busShutdown() throws BusException {
        ClassLoader orig = Utils.setCurrentClassLoader(this.plugin);
        try {
            this.plugin.busShutdown();
        } finally {
            if (null != orig) {
                Thread.currentThread().setContextClassLoader(orig);
            }
        }
    }
    
    /**
     * Package-private so that DelegatingPlugInFactory can hand the real plug-in back to its
     * delegate.
     */
    BusPlugIn getInternalPlugIn() {
        return plugin;
    }

}
