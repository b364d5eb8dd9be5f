package com.gallerel.jbus.ntv;

import com.gallerel.jbus.HandlerFactory;
import com.gallerel.jbus.util.Utils;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * Hands a user's HandlerFactory to the runtime, which builds the interceptor chains of its
 * endpoints from it. The runtime calls the create methods with the endpoint's configuration
 * (HandlerConstants keys, and "WSDL_MODEL" on the server); each returns null when the factory
 * gives no handler for that place.
 */
public class NativeHandlerFactory {

    final NativeBus bus;
    final HandlerFactory handlerFactory;

    public NativeHandlerFactory(NativeBus bus, HandlerFactory handlerFactory) {
        this.bus = bus;
        this.handlerFactory = handlerFactory;
    }

    NativeClientMessageInterceptor createClientMessageInterceptor(boolean isSoap, Map config)
        throws Exception {
        Handler h = handler(handlerFactory.getClientMessageHandler(info(config)));
        return h == null ? null : new NativeClientMessageInterceptor(bus, h, isSoap);
    }

    NativeServerMessageInterceptor createServerMessageInterceptor(boolean isSoap, Map config)
        throws Exception {
        Handler h = handler(handlerFactory.getServerMessageHandler(info(config)));
        return h == null ? null : new NativeServerMessageInterceptor(bus, h, isSoap, config);
    }

    NativeServerRequestInterceptor createServerRequestInterceptor(Map config) throws Exception {
        Handler h = handler(handlerFactory.getServerRequestHandler(info(config)));
        return h == null ? null : new NativeServerRequestInterceptor(bus, h);
    }

    NativeClientRequestInterceptor createClientRequestInterceptor(Map config) throws Exception {
        Handler h = handler(handlerFactory.getClientRequestHandler(info(config)));
        return h == null ? null : new NativeClientRequestInterceptor(bus, h);
    }

    private static HandlerInfo info(Map config) {
        return new HandlerInfo(null, config, new QName[0]);
    }

    /** A new instance of the handler class the factory named, initialized under its own loader. */
    private static Handler handler(HandlerInfo info) throws Exception {
        if (info == null || info.getHandlerClass() == null) {
            return null;
        }
        Handler h = (Handler) info.getHandlerClass().getDeclaredConstructor().newInstance();
        ClassLoader old = Utils.setCurrentClassLoader(h);
        try {
            h.init(info);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
        return h;
    }
}
