package com.gallerel.jbus.bindings.corba;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.BusPlugInFactory;

public class CorbaBusPlugInFactory implements BusPlugInFactory {
  public BusPlugIn createBusPlugIn(Bus bus) throws BusException {
    return new CorbaBusPlugIn(bus);
  }
  
  public void destroyBusPlugIn(BusPlugIn instance) throws BusException {
    // Shutting down removes the plug-in's listener, so it stops receiving servant registrations.
    instance.busShutdown();
  }
}
