package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.runtime.Operation;
import com.gallerel.jbus.runtime.Port;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;
import com.gallerel.jbus.util.WeakCache;
import com.gallerel.schemas.references.Reference;
import com.gallerel.schemas.references.ReferencePort;

import javax.xml.namespace.QName;

/**
 * <b><font color='red'>This is an internal class, do not use!</font></b><br/><br/>
 * 
 * a Port Implementation that wraps a native port.
 */

public class NativePort extends Port {

    final NativeBus ntvBus;

    final long cppBus;

    final long cppPort;

    final long cppService;

    final long cppClient;

    public NativePort(String wsdlLocation, QName wsdlService, String port,
            NativeBus bus) throws BusException {
        this(wsdlLocation, wsdlService, port, bus, false);
    }

    /**
     * create a NativePort
     * 
     * @param wsdlLocation
     *            the url to load the wsdl from.
     * 
     * @param wsdlService
     *            the name of the service to load.
     * 
     * @param port
     *            the name of the port in wsdlService to load.
     * 
     * @param bus
     *            an implementation of NativeBus that represents the bus to
     *            register the this port against.
     * 
     * @param doMethodInvoke
     *            flag passed on to the native initialisation of the port.
     * 
     */

    public NativePort(String wsdlLocation, QName wsdlService, String port,
            NativeBus bus, boolean doMethodInvoke) throws BusException {
        // init fills the array as [service, port, client]; the fields below read slots 0, 2 and 1
        // by index, so the order of these assignments does not matter.
        long[] cppPtrs = new long[3];
        init(wsdlLocation, wsdlService.getNamespaceURI(), wsdlService
                .getLocalPart(), port, bus.getCppBusPtr(), cppPtrs,
                doMethodInvoke);
        cppService = cppPtrs[0];
        cppClient = cppPtrs[2];
        cppPort = cppPtrs[1];
        // The bus pointer is read from bus again rather than from init; the propagator below
        // receives that same value.
        cppBus = bus.getCppBusPtr();
        ntvBus = bus;
        // The propagator holds copies of the four pointers and no reference to this port, so it
        // can still free the native objects after this port has been collected. It is built last,
        // when every pointer field is set.
        bus.registerNativePort(this, 
                               new DestructionPropogator(bus.getCppBusPtr(),
                                                         cppService,
                                                         cppPort,
                                                         cppClient));
    }

    /**
     * 
     * @param sr
     *            the service reference to create this port proxy from
     * 
     * @param port
     *            the name of the port in the reference to use, or null to
     *            use all ports of the reference
     * 
     * @param bus
     *            an implementation of NativeBus that represents the bus to
     *            register the this port against.
     */
    public NativePort(Reference sr, String port, NativeBus bus)
            throws BusException {
        ReferencePort[] pr = null;
        if (port != null) {
            // With a named port, a one-element array is passed. If no reference port has that
            // name, its only slot stays null.
            pr = new ReferencePort[1];

            for (int i = 0; i < sr.getPort().length; i++) {
                if (port.equals(sr.getPort()[i].getName())) {
                    pr[0] = sr.getPort()[i];
                    break;
                }
            }
        } else {
            // With a null port name, every port of the reference is passed.
            pr = sr.getPort();
        }

        long[] cppPtrs = new long[3];
        initFromRef(sr, sr.getWsdlLocation(), sr.getService(), pr, bus
                .getCppBusPtr(), cppPtrs);
        cppService = cppPtrs[0];
        cppClient = cppPtrs[2];
        cppPort = cppPtrs[1];
        cppBus = bus.getCppBusPtr();
        ntvBus = bus;
        bus.registerNativePort(this,
                new DestructionPropogator(bus.getCppBusPtr(),
                                          cppService,
                                          cppPort,
                                          cppClient));
    }

    /*
     * Wraps an existing native port pointer.
     */
    public NativePort(long port) {
        // A wrapped pointer is never registered for destruction, and its bus, service and client
        // stay 0. Operations created from it get a null bus.
        ntvBus = null;
        cppBus = 0;
        cppPort = port;
        cppService = 0;
        cppClient = 0;
    }

    native void init(String wsdlLocation, String wsdlNamespace,
            String wsdlName, String port, long _cppBus, long[] _cppPtrs,
            boolean _doMethodInvoke) throws BusException;

    native void initFromRef(Reference sr, String wsdlLocation,
            QName wsdlService, ReferencePort[] pr, long cppBus, long[] cppPtrs)
            throws BusException;

    public Operation createOperation(String operationName) {
        return new NativeClientOperation(this, operationName, ntvBus);
    }

    public void activate() {
        // nothing to do for a native port
    }
    
    public void deactivate() {
        // nothing to do for a native port
    }

    public long getCppPortPtr() {
        return cppPort;
    }

    public long getCppClient() {
        return cppClient;
    }

    static native void destroy(long cppBus, long cppService, long cppPort,
            long cppClient) throws BusException;

    /**
     * Destroys the native objects behind a port once the port has been
     * collected.
     * 
     */

    private static class DestructionPropogator 
    implements WeakCache.PostMortemCallback {
        private final long cppBus;
        private final long cppService;
        private final long cppPort;
        private final long cppClient;
    
        DestructionPropogator(long cppBus, 
                              long cppService, 
                              long cppPort, 
                              long cppClient) {
            this.cppBus = cppBus;
            this.cppService = cppService;
            this.cppPort = cppPort;
            this.cppClient = cppClient;
        }
    
        /**
         * Runs once the port has been collected. A failing destroy is only printed, because
         * nothing here can receive the exception.
         */
        public void deceased() {
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE, "destroy native port: " + cppPort);
            try {
                NativePort.destroy(cppBus, cppService, cppPort, cppClient);
            } catch (BusException e) {
                e.printStackTrace();
            }
        }
    }
}
