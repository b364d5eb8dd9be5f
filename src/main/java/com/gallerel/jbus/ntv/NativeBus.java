package com.gallerel.jbus.ntv;

import com.gallerel.common.log4j.Log4JUtils;
import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusEvent;
import com.gallerel.jbus.BusEventCache;
import com.gallerel.jbus.BusEventFilter;
import com.gallerel.jbus.BusEventListener;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusRegistry;
import com.gallerel.jbus.Configuration;
import com.gallerel.jbus.ContextException;
import com.gallerel.jbus.ContextRegistry;
import com.gallerel.jbus.HandlerFactory;
import com.gallerel.jbus.Servant;
import com.gallerel.jbus.TransportFactory;
import com.gallerel.jbus.ntv.transaction.NativeTransactionSystem;
import com.gallerel.jbus.runtime.BusEventCacheImpl;
import com.gallerel.jbus.runtime.BusEventProcessor;
import com.gallerel.jbus.runtime.BusRegistryImpl;
import com.gallerel.jbus.runtime.DelegatingTransportFactory;
import com.gallerel.jbus.runtime.Port;
import com.gallerel.jbus.runtime.ServiceInvokeHandler;
import com.gallerel.jbus.transaction.TransactionSystem;
import com.gallerel.jbus.types.BuiltInTypesFactory;
import com.gallerel.jbus.util.BusLocal;
import com.gallerel.jbus.util.NativeLibraryLoader;
import com.gallerel.jbus.util.WeakCache;
import com.gallerel.schemas.bindings.corba.contexts.CorbaTypeFactory;
import com.gallerel.schemas.bus.i18n.context.I18nContextTypeFactory;
import com.gallerel.schemas.bus.security_context.BusSecurityTypeFactory;
import com.gallerel.schemas.references.Reference;
import com.gallerel.schemas.references.ReferencesTypeFactory;
import com.gallerel.schemas.transports.http.configuration.context.HttpConfTypeFactory;
import com.gallerel.schemas.transports.mq.context.MqTypeFactory;
import com.gallerel.webservices.reflect.types.TypeFactory;

import java.io.OutputStream;
import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;

/**
 *  This class acts as a bridge between the Java Bus API and
 *  the RUNTIME 
 *  
 *
 */

public final class NativeBus extends Bus {

    /**
     * Key under which the constructor registers this bus's BusEventProcessor in busRegistry.
     * sendEvent, addListener and removeListener all look the processor up by this key, so renaming
     * it affects all four places.
     */
    public static final String BUS_EVENT_PROCESSOR = "iona.bus.event.processor";

    /**
     * Set by the shutdown hook from run() just before it shuts the bus down. When it is true,
     * run() must not call removeShutdownHook, because that call throws IllegalStateException once
     * JVM shutdown has begun.
     */
    static boolean isInShutdown = false;
    
    //Maintaining a default bus to delegate the service calls to.
    static NativeBus defaultBus = null;

    //Keeps the NativeBus instances keyed by their
    //corresponding bus pointers
    final static HashMap BUS_MAP = new HashMap();

    private HashMap typeFactoryMap;
    private long cppBus;
    //Caches all ports that are returned to the user to prevent them getting
    //collected
    private WeakCache nativePortCache;
    // Caches all NativeServants that are created so that they are not
    // collected by the gc until they are destroyed
    private HashSet nativeServantCache = new HashSet();
    private Configuration config = null;
    private ContextRegistry registry = null;
    // Singleton registry for any bus to hold any objects
    private BusRegistry busRegistry = null;
    // Singleton cache for holding any bus events
    private BusEventCache eventCache = null;
    private TransactionSystem txSystem = null;

    /**
     * Carries busProps from initialize to getInstance. It is nulled after use, so the properties
     * are applied once, by the call that passed them, including when that call returns an already
     * mapped bus.
     */
    static Hashtable busPropsHolder;

    static {
        // The JNI library must be loaded before any of the native methods below is called;
        // otherwise they fail with UnsatisfiedLinkError.
        NativeLibraryLoader.loadLibrary("it_bus_jni");
        Log4JUtils.initializeLogging();
    }

    /**
     * Order matters here. cppBus must be set before registerTypeFactories and getContextRegistry
     * pass it to native code. typeFactoryMap must exist before registerTypeFactories fills it. The
     * event processor is registered first so events can be sent as soon as construction ends.
     */
    private NativeBus(long cppBusPtr) throws BusException {
        cppBus = cppBusPtr;
        nativePortCache = new WeakCache();
        busRegistry = new BusRegistryImpl();
        // Create an event processor for this bus that will process all events sent by the bus
        eventCache = new BusEventCacheImpl(this);
        busRegistry.registerEntry(BUS_EVENT_PROCESSOR, new BusEventProcessor(this, eventCache));

        typeFactoryMap = new HashMap();
        registerTypeFactories();
        try {
            // The cast holds because getContextRegistry only ever creates a NativeContextRegistry.
            // If registration fails, construction throws, so getInstance never puts a half-built
            // bus into BUS_MAP.
            NativeContextRegistry nCtxReg = (NativeContextRegistry) getContextRegistry();
            if (!nCtxReg
                .registerNonSchemaContext(NativeContextRegistry.MESSAGE_CONTEXT_PROPERTIES)) {
                throw new BusException("Registration of MessageContext failed.");
            }
        }
        catch (ContextException e) {
            // Callers see only BusException, with the context failure kept as its cause.
            throw new BusException(e);
        }
    }
    
    
    /**
     * Initializes the bus using the provided set of command line arguments.
     * 
     * @param args a String array of command line arguments.
     * @param busProps properties to set on the bus, may be null.
     *
     * @return a NativeBus instance that corresponds to the underlying C++ bus.
     * 
     * @throws BusException
     */

    public static synchronized NativeBus initialize(String[] args, Hashtable busProps) 
        throws BusException {
        busPropsHolder = busProps; 
        Thread thread = Thread.currentThread();
        ClassLoader oldCL = thread.getContextClassLoader();
        // During native initialization the thread's context class loader is the loader of
        // NativeBus, so lookups that consult it resolve through this library's loader. The finally
        // block restores the caller's loader even when initialization throws.
        thread.setContextClassLoader(NativeBus.class.getClassLoader());
        NativeBus bus = null;
        try {
            // If the returned pointer is already a key in BUS_MAP, getInstance returns the
            // existing NativeBus rather than a second wrapper.
            bus = getInstance(native_init_bus(args));
            // Makes this bus the calling thread's current bus, which getLastBus prefers over the
            // default bus.
            BusLocal.setCurrentBus(bus);
        } finally {
            thread.setContextClassLoader(oldCL);
        }
        return bus;
    }

    /**
     * Returns an instance of the NativeBus for this C++ bus
     * 
     * @param cppBus a pointer to a C++ BusController instance.
     *
     * @return a NativeBus instance that corresponds to the underlying C++ bus.
     * 
     * @throws BusException
     */
    private static synchronized NativeBus getInstance(long cppBus)
        throws BusException {
        NativeBus nativeBus = null;
        // A boxed pointer is used as the map key. Long compares by value, so one native bus
        // pointer always maps to one NativeBus.
        Long cppBusPtr = new Long(cppBus);
        synchronized (NativeBus.BUS_MAP) {
            if (NativeBus.BUS_MAP.containsKey(cppBusPtr)) {
                nativeBus = (NativeBus) NativeBus.BUS_MAP.get(cppBusPtr);
            }
            else {
                nativeBus = new NativeBus(cppBus);
                NativeBus.BUS_MAP.put(cppBusPtr, nativeBus);
            }
        }
        // Apply any properties passed to initialize
        if (busPropsHolder != null) {
            Iterator it = busPropsHolder.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                nativeBus.setProperty((String)entry.getKey(), entry.getValue());
            }
            //Once set, No use of the Object.
            busPropsHolder = null;
        }
        
        return nativeBus;
    }
    
    public static synchronized void setDefaultBus(NativeBus aDefaultBus) 
    throws BusException {  
        // Only the first non-null bus is kept. Later calls are ignored until run() or shutdown()
        // clears defaultBus.
        if (defaultBus == null) {
            defaultBus = aDefaultBus;
        }
    }

    public static synchronized NativeBus getDefaultBus() throws BusException {
        if (defaultBus == null) {
            // Creates the default bus with no arguments and no properties. Through initialize,
            // this also makes it the calling thread's current bus.
            defaultBus = initialize(new String[]{}, null);
        } 
        return defaultBus;
    }
    
   /**
    * Returns the bus associated with the current thread, or the default
    * bus if none is associated.
    * @throws BusException if the default bus cannot be initialized
    * @return the current or default NativeBus
    */
    public static synchronized NativeBus getLastBus() throws BusException {
        NativeBus nBus = (NativeBus) BusLocal.getCurrentBus();
        if (nBus == null) {
            nBus = getDefaultBus();
        }
        return  nBus;
    }
    
    /**
     * Returns 0 once shutdown has completed.
     */
    public long getCppBusPtr() {
        return cppBus;
    }
    
    /**
     * Create a Java client proxy given the URL of a service. The proxy
     * implements a Java interface and exports methods for all the methods
     * of the Java interface.
     * 
     * @param wsdlUrl		the location of a WSDL doc.
     * @param serviceName	the QName of the service
     * @param portName   the name of the port
     * @param seiClass  	a Java SEI class
     * @return a Remote PROXY for the Java SEIClass
     * @throws BusException
     */
    public Remote createClient(URL wsdlUrl, 
                               QName serviceName, 
                               String portName,
                               Class seiClass) throws BusException {

        return ServiceInvokeHandler.createProxy(
            seiClass,
            serviceName,
            portName,
            wsdlUrl,  
            this
        );
    }

    
    public Remote createClient(URL wsdlUrl, 
                               QName serviceName, 
                               Class seiClass) throws BusException {

        return ServiceInvokeHandler.createProxy(
            seiClass, 
            serviceName, 
            null, 
            wsdlUrl, 
            this
        );
    }

    
    public Remote createClient(Reference serviceRef, 
                               Class seiClass) throws BusException {
        return ServiceInvokeHandler.createProxy(
            seiClass, 
            serviceRef, 
            null, 
            this
        );
    }
    
    
    public Remote createClient(Reference serviceRef, 
                               String portName,
                               Class seiClass) throws BusException {
        return ServiceInvokeHandler.createProxy(
            seiClass, 
            serviceRef, 
            portName, 
            this
        );
    }

    /**
     * Gets a Call object for the given WSDL arguments.
     *
     * @param wsdlUrl			the url of the WSDL service description.
     * @param serviceName Qname of the wsdl:service of interest
     * @param portName    Qname of the wsdl:port of interest
     * @return Call object associated with the indicated operation.
     * @throws BusException on errors such as when we couldn't find the named endpoint
     *                      in the wsdl.
     */
    public Call createCall(URL wsdlUrl, 
                           QName serviceName, 
                           QName portName,
                           String operation) throws BusException {
        return ServiceInvokeHandler.createCall(serviceName, 
                                               portName, 
                                               operation, 
                                               wsdlUrl, 
                                               this);
    }

    /**
     * Generate all the Calls for a given portType.
     *
     * @param serviceWsdlUrl			the url of the WSDL service description.
     * @param serviceName    			Qname of the wsdl:service of interest
     * @param portTypeName    			Qname of the wsdl:portType of interest
     * @return array of Call objects, one per operation in the portType.
     * @throws BusException on errors such as when we couldn't find the named
     *                      portType, or endpoint, in the wsdl.
     */
    public Call[] getCalls(URL serviceWsdlUrl, 
                           QName serviceName, 
                           QName portTypeName) throws BusException {
        return ServiceInvokeHandler
            .getCalls(serviceName, portTypeName, serviceWsdlUrl, this);
    }


    /**
     *  Register an implementation object with the ORB identified by its 
     *  portTypeQName and wsdlUrl.
     * 
     *  @param aServant Object to register as a servant
     *  @param portTypeQName portTypeQName
     *  @param wsdlUrl wsdlUrl
     *  
     *  @throws BusException
     */

    public void registerServant(Servant aServant, QName portTypeQName, String wsdlUrl)
        throws BusException {
    		
        // A zero pointer marks a bus that has been shut down. It is rejected before any native
        // call can receive it.
        if (cppBus == 0) {
            throw new BusException("Bus has been shutdown");
        }
    		    
        // The servant is cached before native registration, so it stays strongly held even if
        // registration throws. In that case it is destroyed only at shutdown.
        NativeServant nativeServant = new NativeServant(this, aServant, portTypeQName, wsdlUrl);
        
        synchronized (nativeServantCache) {
            nativeServantCache.add(nativeServant); 
        }
        NativeBus.registerServant(portTypeQName, aServant.getWSDLLocation(), nativeServant, wsdlUrl,
                                  cppBus);
        return;
    }

    /**
     * Register an implementation object with the ORB dynamically
     *
     * @param aServant Servant object to register
     * @param portTypeQName portType to serve for
     * @return a unique QName that identifies the dynamically assigned servant
     */
    public QName registerTransientServant(Servant aServant, QName portTypeQName)
            throws BusException {

        if (cppBus == 0) {
            throw new BusException("Bus has been shutdown");
        }    
        NativeServant nativeServant = new NativeServant(this, aServant, portTypeQName, null);
        // The service name exists only after native registration. It is set before caching so that
        // removeServant can match this servant by name. If registration throws, nothing is cached.
        QName retQName = NativeBus
            .registerTransientServant(portTypeQName, aServant
                .getWSDLLocation(), nativeServant, cppBus);
        nativeServant.setServiceName(retQName);
        synchronized (nativeServantCache) {
            nativeServantCache.add(nativeServant); 
        }
        return retQName;
    }
    
    
    public void removeServant(QName name)
        throws BusException {
        // The native side removes the service first. Then the native servant of the first cached
        // entry with that name is destroyed. The break is required: removing through the set while
        // the iterator keeps going would throw ConcurrentModificationException.
        removeServant(name, cppBus);
        synchronized (nativeServantCache) {
            Iterator it = nativeServantCache.iterator();
            while (it.hasNext()) {
                NativeServant nServant = (NativeServant)it.next();
                if (name.equals(nServant.getServiceName())) {
                    destroyNativeServant(nServant.getNativeServant());
                    nativeServantCache.remove(nServant);
                    break;
                }
            }
        }
    }

    public Reference createReference(QName serviceQName)
        throws BusException {
        Reference ref = new Reference();
        fillInReference(serviceQName, ref, cppBus);
        return ref;
    }

    /**
     * Returns null rather than throwing when the native lookup reports that no reference was
     * found.
     */
    public Reference resolveInitialReference(QName qname) 
        throws BusException {
        Reference ref = new Reference();

        if (resolveInitialReference(qname, ref, cppBus)) {
            return ref;   
        }	
        return null;	
    }
    
    /**
     * Register a transport factory with the Bus.
     * 
     * @param protocol the String name of the protocol handled by this transport.
     * @param tf the TransportFactory object to be reqistered.
     */

    public void registerTransportFactory(String protocol, TransportFactory tf)
            throws BusException {
    				
        // The native side always receives a DelegatingTransportFactory. A factory that already is
        // one is not wrapped a second time.
        TransportFactory dtf = tf;
        if (!(tf instanceof DelegatingTransportFactory)) {
            dtf = new DelegatingTransportFactory(tf);
        }
        NativeBus.registerTransportFactory(protocol, dtf, cppBus);
    }

    /**
     * Deregister a transport factory with the Bus.
     * 
     * @param protocol the String name of the protocol handled by this transport.
     */
    public void deregisterTransportFactory(String protocol)
        throws BusException {
        NativeBus.deregisterTransportFactory(protocol, cppBus);
    }

    /**
     * Register a message interceptor factory with the Bus.
     * 
     * @param hf the factory for creating Interceptors to be invoked on pre/post message delivery.
     */

    public void registerHandlerFactory(HandlerFactory hf) throws BusException {
        // Deregistration works only by hf.getName(), so the name is what identifies a registered
        // factory.
        NativeBus.registerInterceptorFactory(hf.getName(), new NativeHandlerFactory(this, hf), cppBus);
    }
    
    
    public void deregisterHandlerFactory(HandlerFactory hf) throws BusException {
        NativeBus.deregisterInterceptorFactory(hf.getName(), cppBus);
    }


    /**
     * Write the WSDL for a particular service using the specified serviceQName into the given OutputStream.
     *
     * @param serviceName Service QName for which WSDL has to be written
     * @param os OutputStream to which WSDL has to be written to.
     */
	
    public void writeServiceWSDL(QName serviceName, OutputStream os)
        throws BusException {
    		
        // Check that the bus has not been shutdown
        if (cppBus == 0) {
            throw new BusException("Bus has been shutdown");
        }
    		
        NativeBus.writeServiceWSDL(serviceName, os, cppBus);
    }

    public void run() throws BusException {
        if (cppBus != 0) {
            // While run_bus executes, a JVM exit shuts the bus down and waits for completion.
            // Exceptions are swallowed so they cannot hold up the exit.
            final Thread t = new Thread() {
                public void run() {
                    try {
                        isInShutdown = true; 
                        shutdown(true);
                    } catch (Exception ex) {
                        // ignored
                    }
                }
            };
            Runtime.getRuntime().addShutdownHook(t);
            // When run_bus returns or fails, the hook is removed unless it has already started.
            // Removing it during JVM shutdown would throw IllegalStateException.
            try {
                run_bus(cppBus);
            } finally {
                if (!isInShutdown) {
                    Runtime.getRuntime().removeShutdownHook(t);
                }
            }
        } else {
            throw new BusException("Cannot run a bus that has been shutdown");
        } 
        // After run() returns, the static default and the thread-local current bus stop referring
        // to this bus. The next getDefaultBus then initializes a new one. cppBus itself is not
        // reset here.
        if (defaultBus == this) {
            defaultBus = null;
        }   
        if (BusLocal.getCurrentBus() == this) {
            BusLocal.clear();
        }
    }

    /**
     * A second call finds cppBus at 0 and only clears the default and current references. If the
     * native shutdown throws, the steps after it are skipped and cppBus stays set, so shutdown can
     * be called again. Servants are destroyed only after the native bus is shut down. The entry is
     * then removed from BUS_MAP, so a reused pointer gets a fresh NativeBus. cppBus is zeroed
     * last, so the zero checks in other methods reject further use.
     */
    public void shutdown(boolean waitforCompletion) throws BusException {
        if (cppBus != 0) {
            //Clearing any cached native ports
            synchronized (nativePortCache) {
                nativePortCache.clear();
            }
            shutdown(waitforCompletion, cppBus);
            synchronized (nativeServantCache) {
                Iterator it = nativeServantCache.iterator();
                while (it.hasNext()) {
                    NativeServant nSrv = (NativeServant)it.next();
                    destroyNativeServant(nSrv.getNativeServant());
                }
                nativeServantCache.clear();
            }            
            synchronized (NativeBus.BUS_MAP) {
                NativeBus.BUS_MAP.remove(new Long(cppBus));
            }    
            cppBus = 0;
        }
        // clear the default and current bus if they refer to this bus
        if (defaultBus == this) {
            defaultBus = null;
        }
        if (BusLocal.getCurrentBus() == this) {
            BusLocal.clear();
        }
    }

    /**
     * Register a NativePort with the bus. This will cache the port so that we do
     * not lose the S pointers that we have registered. Unfortunately, we should
     * not get this by construction as the object will generally be weakly 
     * referred to
     * 
     * @param port
     */
    public void registerNativePort(Port port, WeakCache.PostMortemCallback callback) {
        // Locks the same cache that shutdown clears, so adding a port cannot interleave with that
        // clear.
        synchronized (nativePortCache) {
            nativePortCache.add(port, callback);
        }
    }

    /**
     * @return the configuration which has been supplied to the bus
     */
    public synchronized Configuration getConfiguration() {
        // Created once per bus from the native configuration pointer. The lock makes concurrent
        // callers share one instance.
        if (config == null) {
            config = new NativeConfiguration(getConfiguration(cppBus));
        }
        return config;
    }
    
    /**
     * @return the contexts associated with this bus
     */
    public synchronized ContextRegistry getContextRegistry() {
        // The constructor calls this method, so the registry exists from construction onward.
        if (registry == null) {
            registry = new NativeContextRegistry(getContextRegistry(cppBus));
        }
        return registry;
    }   
    
    /**
     * Registers a TypeFactory which will act as a type and value factory.
     */
    public void registerTypeFactory(TypeFactory tf) throws BusException {
        // A null factory is rejected before getSupportedNamespaces is called. Each namespace keeps
        // a list of factories in registration order, and a factory equal to one already listed is
        // not added again. The native registration runs on every call, duplicates included, and
        // also when the factory supports no namespaces.
        if (tf == null) {
            throw new BusException("TypeFactory should not be null.");
        }
        String [] supportedNS = tf.getSupportedNamespaces();
        // The lookup and the put of a namespace's list are made under one lock, so a factory
        // registered at the same time for a new namespace is not lost.
        synchronized (typeFactoryMap) {
            for (int i = 0; i < supportedNS.length; i++) {
                if (typeFactoryMap.containsKey(supportedNS[i])) {
                    ArrayList factoryList = (ArrayList) typeFactoryMap.get(supportedNS[i]);
                    if (!factoryList.contains(tf)) {
                        factoryList.add(tf);    
                    }
                } else {
                    ArrayList factoryList = new ArrayList();
                    factoryList.add(tf);
                    typeFactoryMap.put(supportedNS[i], factoryList);
                }
            }
        }
        // Register the type factory with the native bus.
        registerTypeFactory(tf, cppBus);
    }
    
    /**
     * @return the map of supported namespace and typefactories
     */
    public HashMap getTypeFactoryMap() {
        // Returns the live map itself. Callers that iterate it should lock on it, as
        // registerTypeFactory does.
        return this.typeFactoryMap;    
    }
    
    /**
     * Send a bus event across to the event processors registered with the bus
     */
    public void sendEvent(BusEvent busEvent) throws BusException {
        // The constructor registers the processor. A null result means the entry has since been
        // removed through getRegistry().
        Object busObject = busRegistry.getEntry(BUS_EVENT_PROCESSOR);
        if (busObject == null) {
            throw new BusException(
                "Internal Error while trying to send the bus event. EventProcessor not registered.");
        }
        BusEventProcessor beProcessor = (BusEventProcessor) busObject;
        beProcessor.processEvent(busEvent);
    }

    /**
     * Add a Listener for a bus event.
     * @param busEventListener
     * @throws BusException
     */
    public void addListener(BusEventListener busEventListener, BusEventFilter filter) throws BusException {
        Object busObject = busRegistry.getEntry(BUS_EVENT_PROCESSOR);
        if (busObject == null) {
            throw new BusException(
                "Internal Error while trying to add a listener. EventProcessor not registered.");
        }
        BusEventProcessor beProcessor = (BusEventProcessor) busObject;
        beProcessor.addListener(busEventListener, filter);
    }

    public void removeListener(BusEventListener busEventListener) 
        throws BusException {
        Object busObject = busRegistry.getEntry(BUS_EVENT_PROCESSOR);
        if (busObject == null) {
            throw new BusException(
                "Error while removing listener. Specified Listener not found");
        }
        BusEventProcessor beProcessor = (BusEventProcessor) busObject;
        beProcessor.removeListener(busEventListener);
    }

    /**
     * Return the transaction systems associated with the bus
     * 
     * @return  TransactionSystem that is associated with a bus
     * @throws BusException
     */
	public synchronized TransactionSystem getTransactionSystem() throws BusException {
	    // Wraps the native transaction system once per bus. Later calls return the same instance.
	    if (txSystem == null) {
            txSystem = new NativeTransactionSystem(getTransactionSystem(cppBus));
        }
        return txSystem;
	}

    /**
     * @return the registry of objects held by this bus
     */
    public BusRegistry getRegistry() {        
        return busRegistry;
    }

    
    /**
     * @return  cache the bus events
     */
    public BusEventCache getEventCache() {
        return eventCache;
    }

    /**
     * Runs from the constructor, after cppBus and typeFactoryMap are set. BuiltInTypesFactory is
     * registered first. Each schema name starting with "/" is resolved from the classpath root.
     * All schemas after the references schema are found through the BusSecurityTypeFactory class,
     * so they must be visible to its loader. A missing resource gives null, and the following
     * toString call then throws NullPointerException.
     */
    private void registerTypeFactories() throws BusException {
        registerTypeFactory(new BuiltInTypesFactory());
        String refTFSchemaURL = ReferencesTypeFactory.class
            .getResource("/com/gallerel/schemas/references/references.xsd").toString();
        registerTypeFactory(new ReferencesTypeFactory(refTFSchemaURL));
        final Class busSecurityTFClass = BusSecurityTypeFactory.class;
        String busSecSchemaURL = busSecurityTFClass.getResource("/bus-security.xsd").toString();
        registerTypeFactory(new BusSecurityTypeFactory(busSecSchemaURL));

        String httpConfSchemaURL = busSecurityTFClass.getResource("/http-conf.xsd").toString();
        registerTypeFactory(new HttpConfTypeFactory(httpConfSchemaURL));

        String mqSchemaURL = busSecurityTFClass.getResource("/mq.xsd").toString();
        registerTypeFactory(new MqTypeFactory(mqSchemaURL));

        String corbaSchemaURL = busSecurityTFClass.getResource("/corba.xsd").toString();
        registerTypeFactory(new CorbaTypeFactory(corbaSchemaURL));
        
        String i18nContextSchemaURL = busSecurityTFClass.getResource("/i18n-context.xsd").toString();
        registerTypeFactory(new I18nContextTypeFactory(i18nContextSchemaURL));
    }

       
    
    /**
     * Simply return the WSDL for the indicated service QName 
     *
     * @param serviceName Service QName for which WSDL has to be returned
     * @return the WSDL of the service
     */
	public String getServiceWSDL(QName serviceName) 
		throws BusException {
    		
		// A zero pointer means the bus has been shut down, so no native call is made.
		if (cppBus == 0) {
			throw new BusException("Bus has been shutdown");
		}		
        return getServiceWSDL(serviceName, cppBus);
    }

    /**
     * Every native entry point is static and takes the C++ bus pointer explicitly. The instance
     * methods always pass their own cppBus field.
     */
    private static native long native_init_bus(String[] args)
        throws BusException;
    
    private static native void registerServant(QName portTypeQName, 
                                               String portTypeWsdlUrl,
                                               NativeServant nativeServant, 
                                               String uniqueIdentifier,
                                               long cppBus)
        throws BusException;

    private static native void removeServant(QName serviceQName, long cppBus)
        throws BusException;
    
    /**
     * Frees the native counterpart of a NativeServant. It is called from removeServant and
     * shutdown, each time after the entry leaves, or is about to leave, nativeServantCache.
     */
    private static native void destroyNativeServant(long nativeServantPtr);    
        
    private static native QName registerTransientServant(
        QName portTypeQName,
        String portTypeWsdlUrl,
        NativeServant nativeServant,
        long cppBus)
        throws BusException;

    private static native long getConfiguration(long cppBus);
    
    private static native void fillInReference(QName serviceQName, 
            Reference ref, long cppbus) throws BusException;
    
    private static native boolean resolveInitialReference(QName qname, 
            Reference ref, long cppbus) throws BusException;            
        
    private static native void registerTransportFactory(String protocol,
                                                        TransportFactory tf,
                                                        long cppBus)
        throws BusException;
    private static native void deregisterTransportFactory(String protocol, 
            long cppBus)
        throws BusException;

    private static native void run_bus(long cppBus) throws BusException;
    private static native void shutdown(boolean waitForCompletion, 
            long cppBus) throws BusException;

    private static native void writeServiceWSDL(QName serviceName,
                                                OutputStream os,
                                                long cppBus)
        throws BusException;

    private static native void registerTypeFactory(TypeFactory tFactory, long cppBus)
        throws BusException;
    
    //Returns a pointer to the context registry 
    private native static long getContextRegistry(long cppBus);
    
    private static native void registerInterceptorFactory(String name,
                                                          NativeHandlerFactory nif,
                                                          long cppBus)
        throws BusException;
    private static native void deregisterInterceptorFactory(String name, 
            long cppBus)
        throws BusException;

    private static native String getServiceWSDL(QName serviceName,
                                                long cppBus)
        throws BusException;

    /**
     * Returns a pointer to the TransactionSystem
     */
    private static native long getTransactionSystem(long cppBus)
        throws BusException;        
}
