/*
 * Binds one WSDL service to the bus. The constructor loads the WSDL model, finds the named service
 * and indexes its ports by local name. Servants are registered on one named port or on every port.
 * Each registration is wrapped with the port's binding namespace and announced to the bus as an
 * event. Ports recorded through addActivatedPort block a second registration on the same port
 * name, and they are deactivated and forgotten when the servant is removed.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.Servant;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.ModelCache;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.ExtensorNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.ServiceNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public class ServiceImpl {
    QName name;
    ServiceNode service;
    /**
     * Endpoint nodes keyed by the local part of each endpoint's QName. The map is filled once in
     * init and is never empty once construction succeeds.
     */
    Map endpoints;
    /**
     * Ports recorded by addActivatedPort under the caller's name. registerServant looks them up by
     * endpoint local name, so both sides must use the same naming.
     */
    Map activatedPorts = new HashMap();
    Model wsdlModel;
    String wsdlLocation;
    Bus bus;

    public ServiceImpl(Bus bus, 
                       String wsdlLocation, 
                       QName name) throws BusException {
        this.bus = bus;
        this.wsdlLocation = wsdlLocation;
        this.name = name;
        // init runs after the fields above are set because it reads wsdlLocation and name. Any
        // failure there aborts construction.
        init();
    }

    public Model getModel() {
        return wsdlModel;
    }

    public void registerServant(Servant servant, 
                                String portName) throws BusException {

        // A null port name means every port of the service, visited in HashMap order. A double
        // registration on one port throws after earlier ports have already had their events sent.
        if (portName == null) {
            for (Iterator i = endpoints.values().iterator() ; 
                 i.hasNext() ;) {
                EndpointNode endpoint = (EndpointNode)i.next();
                registerServant(servant, endpoint);
            }
        } else {
            EndpointNode endpoint = (EndpointNode)endpoints.get(portName);
            if (endpoint == null) {
                throw new BusException(
                    "Port " + portName + " not found for service " + name
                );
            }
            
            registerServant(servant, endpoint);
        }
    }                                     

    public void registerServant(Servant servant, 
                                EndpointNode endpoint) throws BusException {
        String portName = endpoint.getQName().getLocalPart();
        Port port = (Port)activatedPorts.get(portName);
        if (port != null) {
            throw new BusException(
                "Attempted double registration of servant for port : " + 
                portName
            );
        }

        String namespaceURI = null;
        Iterator extensors = endpoint.getBinding().getExtensors();
        // Only the first extensor of the binding is consulted, and its namespace URI is what the
        // wrapper receives.
        if (extensors.hasNext()) {
            ExtensorNode extensor = (ExtensorNode)extensors.next();
            namespaceURI = extensor.getQName().getNamespaceURI();
        } else {
            throw new BusException(
                "Binding extensor namespace not found when creating port : " + 
                portName
            );
        }
        
        ServantWrapper wrapper = new ServantWrapper(
            servant,
            this,
            endpoint,
            namespaceURI
        );

        // This method only builds and sends the event; whatever handles it on the bus does the
        // rest.
        ServantRegisterEvent event = new ServantRegisterEvent(wrapper);
        bus.sendEvent(event);
    }

    public void removeServant() throws BusException {
        // Ports are deactivated and the record is cleared before the remove event goes out.
        // Because of this, a later registerServant on the same ports is not rejected as a double
        // registration.
        deactivatePorts();
        ServantRemoveEvent event = new ServantRemoveEvent(name);
        bus.sendEvent(event);
    }
    
    public ServiceNode getServiceNode() {
        return service;
    }

    public QName getName() {
        return name;
    }

    public void addActivatedPort(String name, Port port) {
        activatedPorts.put(name, port);
    }

    public void deactivatePorts() throws BusException {
        for (Iterator i = activatedPorts.values().iterator() ; 
            i.hasNext() ;) {
            Port port = (Port)i.next();
            port.deactivate();
        }
        activatedPorts.clear();
    }

    private void init() throws BusException {
        // The context class loader is switched to this class's loader for the cache lookup. It is
        // restored in finally, even when loading fails.
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            wsdlModel = ModelCache.get(wsdlLocation, true);
        }
        catch (Exception e) {
            throw new BusException(e);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }

        // The model is queried with its own QName type, so the javax name is copied over field by
        // field.
        com.gallerel.common.util.QName serviceQName = 
            new com.gallerel.common.util.QName(
                this.name.getNamespaceURI(), 
                this.name.getLocalPart()
            );
        service = (ServiceNode)wsdlModel.query(
            Node.SERVICE_NODE, serviceQName);

        // A missing service, or a service with no endpoints, is reported as an unchecked
        // RuntimeException rather than a BusException.
        if (service == null) {
            throw new RuntimeException(
                "Service " + serviceQName + " was not found in the wsdl"
            );
        }

        endpoints = new HashMap();
        for (Iterator i = service.getEndpoints() ; 
             i.hasNext() ; ) {  
            EndpointNode endPoint  = (EndpointNode)i.next();
            endpoints.put(endPoint.getQName().getLocalPart(), endPoint);
        }

        if (endpoints.size() == 0) {
            throw new RuntimeException(
                "No ports found for the service " + this.name
            );
        }
    }
}
