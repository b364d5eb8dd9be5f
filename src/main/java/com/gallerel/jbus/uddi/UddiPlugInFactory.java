/*
 * Bus plug-in factory that creates a new UddiPlugIn for the bus it is given; destroying a plug-in
 * does nothing.
 */
package com.gallerel.jbus.uddi;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.BusPlugInFactory;

public class UddiPlugInFactory implements BusPlugInFactory {

  /** {@inheritDoc} */
  public BusPlugIn createBusPlugIn(Bus bus) throws BusException {
    return new UddiPlugIn(bus);
  }

  /** {@inheritDoc} */
  public void destroyBusPlugIn(BusPlugIn plugin) throws BusException {
  }
  
}
