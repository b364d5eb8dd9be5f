/*
 * Listens for servant events on a bus and also acts as their filter. Register events are let
 * through unless the servant's namespace is the CORBA namespace. Remove events are always let
 * through, and any other event ID is rejected. processEvent then registers or removes the servant
 * on the bus it was built with.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusEventFilter;
import com.gallerel.jbus.BusEventListener;
import com.gallerel.jbus.BusException;
import com.gallerel.webservices.wsdl.util.CORBAConstants;

import javax.xml.namespace.QName;

public class GenericServiceEventHandler implements BusEventListener, BusEventFilter {
    /**
     * The bus that servants are registered with and removed from.
     */
    Bus bus;

    public GenericServiceEventHandler(Bus bus) {
        this.bus = bus;        
    }

    /**
     * Register events carry a ServantWrapper as their source and remove events carry a service
     * QName. Other IDs are ignored.
     */
    public void processEvent(BusEvent event) throws BusException {
        if (event.getID().equals(ServantRegisterEvent.ID)) {
            ServantWrapper wrapper = (ServantWrapper) event.getSource();
            // Name, endpoint and servant all come from the wrapper carried by the event.
            bus.registerServant(wrapper.getServant(), wrapper.getServiceName(), wrapper.getEndpointName());
        } else if (event.getID().equals(ServantRemoveEvent.ID)) {
            QName serviceName = (QName) event.getSource();
            // Servants are removed by service name only.
            bus.removeServant(serviceName);
        }
    }
    
    public boolean isEventEnabled(BusEvent event) {
        // Starts as false, so IDs other than register and remove are filtered out.
        boolean enabled = false;
        if (event.getID().equals(ServantRegisterEvent.ID)) {
            // For example, a servant in the CORBA namespace gives false, so its register event is
            // filtered out.
            enabled = !((ServantWrapper) event.getSource()).getNamespace().equals(CORBAConstants.NS_URI_CORBA);
        } else if (event.getID().equals(ServantRemoveEvent.ID)) {
            enabled = true;
        }
        return enabled;
    }    
}
