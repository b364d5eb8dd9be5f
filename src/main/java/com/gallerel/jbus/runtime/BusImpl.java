package com.gallerel.jbus.runtime;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusEventCache;
import com.gallerel.jbus.BusEventFilter;
import com.gallerel.jbus.BusEventListener;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.BusRegistry;
import com.gallerel.jbus.Configuration;
import com.gallerel.jbus.ContextRegistry;
import com.gallerel.jbus.HandlerFactory;
import com.gallerel.jbus.Servant;
import com.gallerel.jbus.TransportFactory;
import com.gallerel.jbus.bindings.corba.CorbaBusPlugIn;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.transaction.TransactionSystem;
import com.gallerel.schemas.references.Reference;
import com.gallerel.webservices.reflect.types.TypeFactory;

import java.io.OutputStream;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * Java-side Bus that pairs one CORBA ORB with one NativeBus. Buses are shared per ORB through
 * BUSMAP, so initialize hands back the same bus for the same ORB until shutdown removes it.
 */
public class BusImpl extends Bus {

    /**
     * Map used to store bus instances. org.omg.CORBA.ORB objects are used as the
     * key values of the hashtable.
     */
    private static final HashMap BUSMAP = new HashMap();

    /*
     * org.omg.CORBA.ORB object obtained from init call
     */
    org.omg.CORBA.ORB orb;

    /*
     * Map of services registered with run time
     */
    private HashMap services = new HashMap();

    /**
     * The java-level Bus.
     */
    private NativeBus ntvBus;

    /**
     * Makes runtime registry calls to the native level.
     */
    private GenericServiceEventHandler regHandler;

    /** CORBA Plug-in */
    private BusPlugIn corbaPlugIn;

  /**
   * Flag to show when we are in a shutdown situation.  This is set when
   * the ShutdownHook is used (when run() is called).
   */
  private boolean isInShutdown = false;  

    /**
     * Constructor for Bus; normally instantiated through the static
     * initialize method.
     */
    public BusImpl(org.omg.CORBA.ORB orb, NativeBus ntvBus)
            throws BusException {
        this.orb = orb;
        this.ntvBus = ntvBus;
        // Register for deployment events
        regHandler = new GenericServiceEventHandler(this.ntvBus);
        // The registration handler is both the listener and its own filter, so it decides which
        // deployment events it receives.
        this.addListener(regHandler, regHandler);

        // Set up plug-in
        corbaPlugIn = new CorbaBusPlugIn(this);
        // busInit runs only after the ORB, native bus and listener are set, because the plug-in is
        // handed this bus during construction.
        corbaPlugIn.busInit();
    }

    /**
     * {@inheritDoc}
     */
    public org.omg.CORBA.ORB getORB() {
        return this.orb;
    }

    /**
     * @see Bus#initialize(String [], Hashtable)
     */
    public static synchronized Bus initialize(String[] args, Hashtable props)
            throws BusException {
        Bus bus = null;

        org.omg.CORBA.ORB orb = null;
        try {
            // ORB.init reads these system properties when no Properties are passed. They stay set,
            // so they apply to every ORB created later in this VM.
            System.setProperty("org.omg.CORBA.ORBClass",
                    "com.gallerel.corba.art.artimpl.ORBImpl");
            System.setProperty("org.omg.CORBA.ORBSingletonClass",
                    "com.gallerel.corba.art.artimpl.ORBSingleton");
            // Any failure while creating the ORB, unchecked ones included, is wrapped in
            // BusException.
            orb = org.omg.CORBA.ORB.init(args, null);
        } catch (Exception e) {
            throw new BusException(e);
        }

        // Check to see if bus associated with this ORB already exists.
        // BUSMAP is shared within the VM
        synchronized (BUSMAP) {
            // The ORB object is the key. If this ORB is already mapped, its existing bus is
            // returned and args/props are not applied to the native bus again.
            if (BUSMAP.containsKey(orb)) {
                // Bus has been previously initialized.
                bus = (Bus) BUSMAP.get(orb);
            } else {
                // Bus hasn't been initialized yet.
                NativeBus ntvBus = NativeBus.initialize(args,
                        props);

                // The bus goes into the map only after its constructor succeeds, so a failed
                // construction leaves no entry behind.
                bus = new BusImpl(orb, ntvBus);
                BUSMAP.put(orb, bus);
            }
        }

        return bus;
    }

    /**
     * Register a servant
     * 
     * @param servant
     *            A servant instance.
     * @param serviceName
     *            The name of the service.
     * @param portName
     *            The name of the port.
     */
    public synchronized void registerServant(Servant servant,
            QName serviceName, String portName) throws BusException {
        // Only the first registration for a service name creates the service. Later calls with the
        // same name return without using the new servant or port.
        ServiceImpl service;
        // See if the service has already been created
        if ((service = (ServiceImpl) services.get(serviceName)) == null) {
            // Service hasn't been created, so register with runtime
            service = new ServiceImpl(this, servant.getWSDLLocation(),
                    serviceName);
            service.registerServant(servant, portName);
            // The service is stored only after its servant is registered, so a failed registration
            // leaves the name free for another attempt.
            services.put(serviceName, service);
        }

    }

    /**
     * Register a transient servant
     * 
     * @param servant
     *            The <code>Servant</code> to register.
     * @param portType
     *            The QName of the port type. This must match the port type
     *            within the WSDL located at the <code>Servant</code>'s WSDL
     *            URL
     * 
     * @return A <code>QName</code> representing the addressing information for
     *         the transient servant
     */
    public QName registerTransientServant(Servant servant, QName portType)
            throws BusException {
        // Don't need service implementation. Could use link directly to
        // jBusImpl
        return ntvBus.registerTransientServant(servant, portType);
    }

    /**
     * Removes the servant registered for the service with name
     * <code>serviceName</code>.
     * 
     * @param serviceName
     *            The service name to be removed.
     */
    public void removeServant(QName serviceName) throws BusException {

        ServiceImpl service;
        synchronized (this) {
            // An unknown service name raises BusException. A known service is forgotten once its
            // servant is removed, so it can be registered again.
            if ((service = (ServiceImpl) services.get(serviceName)) != null) {
                service.removeServant();
                services.remove(serviceName);
            } else
                throw new BusException(
                        "Trying to remove a servant not registered with the bus");
        }

    }

    /**
     * @see com.gallerel.jbus.Bus#run()
     */
    public void run() throws BusException {
        // run requires at least one registered service.
        if (services.size() == 0)
            throw new BusException(
                    "No services registered before calling run");

        // Need to add a shutdown hook, if the JVM gets shutdown
        // artificially, we don't want the entire bus to halt with a
        // stalled connection
        Thread shutdownHook = new Thread() {
            // The hook sets the flag before calling shutdown(true) and ignores every exception,
            // because the VM is already exiting.
            public void run() {
                try {
                    isInShutdown = true;
                    BusImpl.this.shutdown(true);
                } catch (Exception e) {
                    // Don't care about errors at this point if
                    // we're in shutdown.
                }
            }
        };
        Runtime.getRuntime().addShutdownHook(shutdownHook);
        try {
            // orb.run blocks the calling thread until the ORB is shut down.
            orb.run();
        } finally {
            //If we are not in a shutdown situation, remove the shutdown hook that catches abort problems.
            if (!isInShutdown) {
              Runtime.getRuntime().removeShutdownHook(shutdownHook);
            }
        }

    }

    /**
     * Stop the CORBA ORB and this object's environment.
     * 
     * @param cleancase
     *            If true, stop ORB normally.
     * @exception BusException
     *                
     */
    public void shutdown(boolean cleancase) throws BusException {

        // Deactivate all ports associated with services, under the lock that registerServant and
        // removeServant hold
        synchronized (this) {
            Iterator valuesIt = this.services.values().iterator();
            // Ports are deactivated first, before the listener, plug-in and native bus are torn down.
            while (valuesIt.hasNext()) {
                ServiceImpl service = (ServiceImpl) valuesIt.next();
                service.deactivatePorts();
            }
        }

        // Unregister all event handlers
        this.removeListener(regHandler);

        // Shutdown plug-in
        corbaPlugIn.busShutdown();

        // Call shutdown for rest of node
        this.ntvBus.shutdown(cleancase);

        // Remove from BUSMAP
        synchronized (BUSMAP) {
            // The entry is removed before the ORB is stopped, so a later initialize for this ORB
            // builds a new bus instead of returning this one.
            BUSMAP.remove(this.orb);
        }

        // ORB may be shutdown outside of bus
        // will hang bus if it was already shutdown
        this.orb.shutdown(cleancase);
    }

    /**
     * @see Bus#createReference(QName)
     */
    public Reference createReference(QName serviceName) throws BusException {
        return ntvBus.createReference(serviceName);
    }

    /**
     * @see Bus#resolveInitialReference(QName)
     */
    public Reference resolveInitialReference(QName serviceName)
            throws BusException {
        return ntvBus.resolveInitialReference(serviceName);
    }

    /**
     * @see Bus#createClient(URL, QName, String, Class)
     */
    public Remote createClient(URL serviceRef, QName servicename,
            String portname, Class interf) throws BusException {
        return ntvBus.createClient(serviceRef, servicename, portname,
                interf);
    }

    /**
     * @see Bus#createClient(URL, QName, Class)
     */
    public Remote createClient(URL serviceRef, QName servicename, Class interf)
            throws BusException {
        return ntvBus.createClient(serviceRef, servicename, interf);
    }

    /**
     * @see Bus#createClient(Reference,Class)
     */
    public Remote createClient(Reference ref, Class interf) throws BusException {
        return ntvBus.createClient(ref, interf);
    }

    public Remote createClient(Reference ref, String portName, Class interf) throws BusException {
        return ntvBus.createClient(ref, portName, interf);
    }

    /**
     * @see Bus#registerTransportFactory(String, TransportFactory)
     */
    public void registerTransportFactory(String transport, TransportFactory tf)
            throws BusException {
        this.ntvBus.registerTransportFactory(transport, tf);
    }

    /**
     * @see Bus#deregisterTransportFactory(String)
     */
    public void deregisterTransportFactory(String transport)
            throws BusException {
        this.ntvBus.deregisterTransportFactory(transport);
    }

    /**
     * @see Bus#registerHandlerFactory(HandlerFactory)
     */
    public void registerHandlerFactory(HandlerFactory hf) throws BusException {
        this.ntvBus.registerHandlerFactory(hf);
    }

    /**
     * @see Bus#deregisterHandlerFactory(HandlerFactory)
     */
    public void deregisterHandlerFactory(HandlerFactory hf)
            throws BusException {
        this.ntvBus.deregisterHandlerFactory(hf);
    }

    /**
     * @see Bus#writeServiceWSDL(QName, OutputStream)
     */
    public void writeServiceWSDL(QName serviceName, OutputStream os)
            throws BusException {
        ntvBus.writeServiceWSDL(serviceName, os);
    }

    /**
     * @see Bus#getProperty(String)
     */
    public Object getProperty(String name) {
        return this.ntvBus.getProperty(name);
    }

    /**
     * @see Bus#setProperty(String, Object)
     */
    public void setProperty(String name, Object value) {
        this.ntvBus.setProperty(name, value);
    }

    /**
     * @see Bus#getConfiguration()
     */
    public Configuration getConfiguration() throws BusException {
        return this.ntvBus
                .getConfiguration();
    }

    /**
     * @see Bus#registerTypeFactory(TypeFactory)
     */
    public void registerTypeFactory(TypeFactory tf) throws BusException {
        this.ntvBus.registerTypeFactory(tf);
    }

    /**
     * @see Bus#getTypeFactoryMap()
     */
    public HashMap getTypeFactoryMap() {
        return this.ntvBus.getTypeFactoryMap();
    }

    /**
     * Gets the ContextRegistry
     */
    public ContextRegistry getContextRegistry() {
        return this.ntvBus.getContextRegistry();
    }

    /**
     * Dispatches an event to a handler. The event may be dispatched
     * asynchronously or synchronously depending on implementation.
     * 
     * @param event
     *            The event
     * 
     * @exception BusException
     *                
     */
    public void sendEvent(BusEvent event) throws BusException {
        this.ntvBus.sendEvent(event);
    }

    /**
     * Get access to the bus registry.
     * 
     * @return The bus registry.
     */
    public BusRegistry getRegistry() {
        return this.ntvBus.getRegistry();
    }

    /**
     * Get the event cache.
     * 
     * @return The event cache.
     * @exception UnsupportedOperationException
     *                Thrown if the event cache is not supported.
     */
    public BusEventCache getEventCache() {
        return this.ntvBus.getEventCache();
    }

    /**
     * Add a bus event listener.
     * 
     * @param listener
     *            The bus event listener.
     * @param filter
     *            The bus event filter
     * 
     * @exception BusException
     *                If the filter type is not supported.
     */
    public void addListener(BusEventListener listener, BusEventFilter filter)
            throws BusException {
        this.ntvBus.addListener(listener, filter);

    }

    /**
     * Remove a bus event listener.
     * 
     * @param listener
     *            The bus event listener.
     * 
     * @exception BusException
     *                
     */
    public void removeListener(BusEventListener listener) throws BusException {
        this.ntvBus.removeListener(listener);
    }

    /**
     * Get the contract document for a web service.
     * 
     * @param service
     *            The service name
     * 
     * @return A string with the contract document WSDL (or null if not found).
     * 
     * @exception BusException
     *                
     */
    public String getServiceWSDL(QName service) throws BusException {
        return this.ntvBus.getServiceWSDL(service);
    }

    public TransactionSystem getTransactionSystem() throws BusException {
      
      return this.ntvBus.getTransactionSystem();
    }

}
