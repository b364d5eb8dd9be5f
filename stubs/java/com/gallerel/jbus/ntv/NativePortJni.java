/*
 * Stand-in for the bus's C++ runtime: the client end of a service's port (the
 * natives of NativePort). It names the service and port that its calls go to.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;
import com.gallerel.schemas.references.Reference;
import com.gallerel.schemas.references.ReferencePort;

import javax.xml.namespace.QName;

class NativePortJni {

    static final class Client {
        final NativeBusJni.BusPeer bus;
        final QName service;
        final String port;

        Client(NativeBusJni.BusPeer bus, QName service, String port) {
            this.bus = bus;
            this.service = service;
            this.port = port;
        }
    }

    static Client client(long cppClient) throws BusException {
        return (Client) Handles.get(cppClient);
    }

    static void init(NativePort self, String wsdlLocation, String serviceNamespace, String serviceName,
                     String port, long cppBus, long[] ptrs, boolean doMethodInvoke) throws BusException {
        open(new Client(NativeBusJni.bus(cppBus), new QName(serviceNamespace, serviceName), port), ptrs);
    }

    static void initFromRef(NativePort self, Reference ref, String wsdlLocation, QName service,
                            ReferencePort[] ports, long cppBus, long[] ptrs) throws BusException {
        if (ports == null || ports.length == 0 || ports[0] == null) {
            throw new NativeBusException("The reference to service " + service + " has no such port", 0);
        }
        open(new Client(NativeBusJni.bus(cppBus), service, ports[0].getName()), ptrs);
    }

    private static void open(Client client, long[] ptrs) {
        ptrs[0] = Handles.put(client.service);
        ptrs[1] = Handles.put(client);
        ptrs[2] = Handles.put(client);
    }

    static void destroy(long cppBus, long cppService, long cppPort, long cppClient) {
        Handles.remove(cppService);
        Handles.remove(cppPort);
        Handles.remove(cppClient);
    }
}
