package com.gallerel.jbus.runtime;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusEventFilter;
import com.gallerel.jbus.BusEventListener;
import com.gallerel.jbus.BusException;

import javax.xml.namespace.QName;

public class GenericServiceEventHandler implements BusEventListener, BusEventFilter {
    Bus bus;

    public GenericServiceEventHandler(Bus bus) {
        this.bus = bus;        
    }

    /**
     * Register events carry a ServantWrapper as their source and remove events carry a port QName.
     * Other IDs are ignored.
     */
    public void processEvent(BusEvent event) throws BusException {
        if (event.getID().equals("bus.register.servant")) {
            ServantWrapper wrapper = (ServantWrapper) event.getSource();
            bus.registerServant(wrapper.getServant(), wrapper.getServiceName(), wrapper.getEndpointName());
        } else if (event.getID().equals("bus.remove.service")) {
            QName portQName = (QName) event.getSource();
            bus.removeServant(portQName);
        }
    }
    
    public boolean isEventEnabled(BusEvent event) {
        boolean enabled = false;
        // Servants in the CORBA bindings namespace are filtered out, so processEvent never
        // registers them.
        if (event.getID().equals("bus.register.servant")) {
            enabled = !((ServantWrapper) event.getSource()).getNamespace().equals("http://schemas.gallerel.com/bindings/corba") 
                        ? true : false;
        } else if (event.getID().equals("bus.remove.service")) {
            enabled = true;
        }
        return enabled;
    }    
}
