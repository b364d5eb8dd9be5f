package com.gallerel.jbus;

import com.gallerel.jbus.transaction.TransactionSystem;
import com.gallerel.schemas.references.Reference;
import com.gallerel.webservices.reflect.types.TypeFactory;

import java.io.OutputStream;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.namespace.QName;

/**
 * The bus: hosts servants for WSDL services, creates client proxies, and holds the configuration,
 * contexts, events and registry shared by everything that runs on it. The native bus
 * (ntv.NativeBus) and the CORBA-aware bus (runtime.BusImpl) are its implementations.
 */
public abstract class Bus {

    /** Properties set on this bus, e.g. those passed to initialize. */
    private final Hashtable properties = new Hashtable();

    public Bus() {
    }

    /**
     * @return the value of a bus property, or null if it is not set
     */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Sets a bus property; a null value removes it.
     */
    public void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public abstract void addListener(BusEventListener busEventListener, BusEventFilter filter) throws BusException;

    public abstract void removeListener(BusEventListener busEventListener) throws BusException;

    public abstract void sendEvent(BusEvent busEvent) throws BusException;

    public abstract BusEventCache getEventCache();

    public abstract BusRegistry getRegistry();

    public abstract Remote createClient(URL wsdlUrl, QName serviceName, String portName, Class seiClass) throws BusException;

    public abstract Remote createClient(URL wsdlUrl, QName serviceName, Class seiClass) throws BusException;

    public abstract Remote createClient(Reference serviceRef, Class seiClass) throws BusException;

    public abstract Remote createClient(Reference serviceRef, String portName, Class seiClass) throws BusException;

    public abstract Reference createReference(QName serviceQName) throws BusException;

    public abstract Reference resolveInitialReference(QName qname) throws BusException;

    public abstract void registerServant(Servant aServant, QName portTypeQName, String wsdlUrl) throws BusException;

    public abstract QName registerTransientServant(Servant aServant, QName portTypeQName) throws BusException;

    public abstract void removeServant(QName name) throws BusException;

    public abstract void registerTransportFactory(String protocol, TransportFactory tf) throws BusException;

    public abstract void deregisterTransportFactory(String protocol) throws BusException;

    public abstract void registerHandlerFactory(HandlerFactory hf) throws BusException;

    public abstract void deregisterHandlerFactory(HandlerFactory hf) throws BusException;

    public abstract void registerTypeFactory(TypeFactory tf) throws BusException;

    public abstract HashMap getTypeFactoryMap();

    public abstract Configuration getConfiguration() throws BusException;

    public abstract ContextRegistry getContextRegistry();

    public abstract TransactionSystem getTransactionSystem() throws BusException;

    public abstract String getServiceWSDL(QName serviceName) throws BusException;

    public abstract void writeServiceWSDL(QName serviceName, OutputStream os) throws BusException;

    public abstract void run() throws BusException;

    public abstract void shutdown(boolean waitforCompletion) throws BusException;
}
