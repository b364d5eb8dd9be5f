package com.gallerel.jbus.bindings.corba;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusEventFilter;
import com.gallerel.jbus.BusEventListener;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.runtime.BusImpl;
import com.gallerel.jbus.runtime.Port;
import com.gallerel.jbus.runtime.ServantRegisterEvent;
import com.gallerel.jbus.runtime.ServantWrapper;
import com.gallerel.webservices.wsdl.util.CORBAConstants;

import org.omg.CORBA.ORB;

public class CorbaBusPlugIn extends BusPlugIn
implements BusEventListener, BusEventFilter {
  private ORB orb;

  public CorbaBusPlugIn(Bus bus) {
    super(bus);
    orb = ((BusImpl)bus).getORB();
  }

  public void busInit() throws BusException {
    // Registered as its own filter, so processEvent only receives events that isEventEnabled
    // accepts.
    getBus().addListener(this, this);
  }

  public void busShutdown() throws BusException {
    getBus().removeListener(this);
  }

  // Only servant registrations for the CORBA binding namespace are handled here.
  public boolean isEventEnabled(BusEvent event) {
    boolean result = false;
    // The ID test runs first, so the source is cast to ServantWrapper only for registration
    // events.
    if ( event.getID().equals(ServantRegisterEvent.ID)
         && (((ServantWrapper)event.getSource()).
             getNamespace().equals(CORBAConstants.NS_URI_CORBA))) {
      result = true;
    }
    return result;
  }

  public void processEvent(BusEvent event) throws BusException {
    ServantWrapper wrapper =  (ServantWrapper)event.getSource();
    Port port = new CorbaPort(wrapper.getModel(), wrapper.getServiceNode(), wrapper.getEndpointNode(), orb, wrapper.getServant());
    // If activate throws, the port is never added to the servant.
    port.activate();
    wrapper.addActivatedPort(port);
  }

}
