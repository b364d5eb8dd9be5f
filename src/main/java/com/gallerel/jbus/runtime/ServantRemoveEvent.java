package com.gallerel.jbus.runtime;

import com.gallerel.jbus.BusEvent;

import javax.xml.namespace.QName;

/**
 * <code>ServantRemoveEvent</code> is fired when a service is removed from the runtime.
 */

public class ServantRemoveEvent extends BusEvent {
    public static final String ID = "bus.remove.service";

    /**
     * Unlike registration, the event source here is the service QName, not a wrapper.
     */
    public ServantRemoveEvent(QName serviceName) {
        super(serviceName, ID);
    }
}
