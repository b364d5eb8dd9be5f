package com.gallerel.jbus.runtime;

import com.gallerel.jbus.BusEvent;

/**
 * <code>ServantRegisterEvent</code> is fired when a new service is registered with the runtime.
 */

public class ServantRegisterEvent extends BusEvent {
    public static final String ID = "bus.register.servant";

    /**
     * The servant wrapper becomes the event source, tagged with ID.
     */
    public ServantRegisterEvent(ServantWrapper servant) {
        super(servant, ID);
    }
}
