package com.gallerel.jbus.ntv;

import com.gallerel.jbus.HandlerFactory;

/**
 * Hands a user's HandlerFactory to the runtime, which builds the interceptor chains of its
 * endpoints from it.
 */
public class NativeHandlerFactory {

    final NativeBus bus;
    final HandlerFactory handlerFactory;

    public NativeHandlerFactory(NativeBus bus, HandlerFactory handlerFactory) {
        this.bus = bus;
        this.handlerFactory = handlerFactory;
    }
}
