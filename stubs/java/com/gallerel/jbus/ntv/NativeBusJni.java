/*
 * Stand-in for the bus's C++ runtime: the natives of NativeBus. A bus here is
 * an in-process record: its configuration (a key=value file), the servants
 * registered per service and port, the WSDL of each registered service, the
 * factories handed to it, its context registry and the Java plug-ins it
 * loaded. Client calls find their servant on any bus of this JVM.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.misc.URLFactory;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.ContextConstants;
import com.gallerel.jbus.TransportFactory;
import com.gallerel.jbus.ntv.transaction.NativeTransactionSystemJni;
import com.gallerel.jbus.runtime.BusPlugInManager;
import com.gallerel.schemas.references.Reference;
import com.gallerel.schemas.references.ReferencePort;
import com.gallerel.webservices.reflect.types.TypeFactory;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class NativeBusJni {

    /** Initialize argument naming the configuration file. */
    static final String CONFIG_ARG = "-BUSconfig";
    /** System property naming the configuration file when no argument does. */
    static final String CONFIG_PROPERTY = "jbus.config";
    /** Configuration list of the Java plug-ins loaded at initialize. */
    static final String JAVA_PLUGINS = "java_plugins";

    static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    /** The binding of every port here: the messages are SOAP envelopes. */
    static final String SOAP_BINDING = "http://schemas.xmlsoap.org/wsdl/soap/";

    /** The live buses of this JVM. */
    static final List BUSES = new CopyOnWriteArrayList();

    private static final AtomicLong TRANSIENT_IDS = new AtomicLong();

    static final class BusPeer {
        long handle;
        final long config;
        final long registry;
        long txSystem;
        /** "{ns}service#port" (port null: every port) -> NativeServant */
        final Map servants = new HashMap();
        /** service QName -> [wsdl location, WSDL document of the service] */
        final Map services = new HashMap();
        final List typeFactories = new CopyOnWriteArrayList();
        final Map transportFactories = new HashMap();
        /** name -> NativeHandlerFactory, in registration order */
        final Map interceptorFactories = new LinkedHashMap();
        /** "{ns}service#port" -> the Java server transport serving that port */
        final Map endpoints = new HashMap();
        /** [BusPlugIn, name] of the plug-ins loaded at initialize */
        final List plugIns = new ArrayList();
        final CountDownLatch stopped = new CountDownLatch(1);

        BusPeer(Map configuration) {
            config = Handles.put(configuration);
            NativeContextRegistryJni.Registry contexts = new NativeContextRegistryJni.Registry(typeFactories);
            // The runtime's HTTP transport registers its client configuration context.
            contexts.types.put(ContextConstants.HTTP_CLIENT_OUTGOING_CONTEXTS, new QName(
                ContextConstants.HTTP_CLIENT_OUTGOING_CONTEXTS.getNamespaceURI(), "ClientType"));
            registry = Handles.put(contexts);
        }

        /** The servant for a service and port, else the one for all the service's ports. */
        synchronized NativeServant find(QName service, String port) {
            NativeServant ns = (NativeServant) servants.get(key(service, port));
            return ns != null ? ns : (NativeServant) servants.get(key(service, null));
        }
    }

    static BusPeer bus(long handle) throws BusException {
        Object o = Handles.get(handle);
        if (!(o instanceof BusPeer)) {
            throw new NativeBusException("No bus for handle " + handle, 0);
        }
        return (BusPeer) o;
    }

    static String key(QName service, String port) {
        return service + "#" + port;
    }

    static long native_init_bus(String[] args) throws BusException {
        String file = null;
        for (int i = 0; args != null && i + 1 < args.length; i++) {
            if (CONFIG_ARG.equals(args[i])) {
                file = args[i + 1];
            }
        }
        if (file == null) {
            file = System.getProperty(CONFIG_PROPERTY);
        }
        BusPeer peer = new BusPeer(file == null ? new HashMap() : readConfiguration(file));
        peer.handle = Handles.put(peer);
        BUSES.add(peer);
        String[] plugIns = NativeConfigurationJni.list((String) ((Map) Handles.get(peer.config)).get(JAVA_PLUGINS));
        if (plugIns != null) {
            try {
                // The plug-ins are handed the Java bus of this handle; initialize finds it mapped.
                NativeBus bus = (NativeBus) call(NativeBus.class, null, "getInstance",
                                                 new Class[] {long.class}, new Object[] {Long.valueOf(peer.handle)});
                BusPlugInManager manager = (BusPlugInManager) call(BusPlugInManager.class, null, "getInstance",
                                                                   new Class[0], new Object[0]);
                for (int i = 0; i < plugIns.length; i++) {
                    BusPlugIn plugIn = manager.resolvePlugIn(bus, plugIns[i]);
                    if (plugIn != null) {
                        plugIn.busInit();
                        peer.plugIns.add(new Object[] {plugIn, plugIns[i]});
                    }
                }
            } catch (BusException e) {
                shutdown(false, peer.handle);
                throw e;
            }
        }
        return peer.handle;
    }

    /** Calls a private static method of the Java side, as the runtime may. */
    private static Object call(Class cls, Object target, String name, Class[] types, Object[] args)
        throws BusException {
        try {
            Method m = cls.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof BusException ? (BusException) e.getCause()
                : new NativeBusException(e.getCause(), 0);
        } catch (Exception e) {
            throw new NativeBusException(e, 0);
        }
    }

    /** Reads "key=value" lines; blank lines and lines starting with '#' are skipped. */
    static Map readConfiguration(String file) throws BusException {
        Map config = new HashMap();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.length() > 0 && !line.startsWith("#") && eq > 0) {
                    config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new NativeBusException("Cannot read bus configuration " + file + ": " + e, 0);
        }
        return config;
    }

    static void registerServant(QName service, String wsdlLocation, NativeServant ns, String port,
                                long cppBus) throws BusException {
        BusPeer peer = bus(cppBus);
        Document wsdl = loadWSDL(wsdlLocation);
        Element svc = serviceElement(wsdl, service.getLocalPart());
        if (port != null && portElement(svc, port) == null) {
            throw new NativeBusException("Port " + port + " not found in service " + service, 0);
        }
        bind(peer, service, port, ns, wsdlLocation, wsdl);
    }

    private static void bind(BusPeer peer, QName service, String port, NativeServant ns,
                             String wsdlLocation, Document wsdl) throws BusException {
        synchronized (peer) {
            String key = key(service, port);
            if (peer.servants.containsKey(key)) {
                throw new NativeBusException("A servant is already registered for service " + service
                                             + (port == null ? "" : " port " + port), 0);
            }
            peer.servants.put(key, ns);
            peer.services.put(service, new Object[] {wsdlLocation, wsdl});
        }
        ns.setNativeServant(Handles.put(ns));
        NativeTransportCallBackJni.activate(peer);
    }

    static QName registerTransientServant(QName template, String wsdlLocation, NativeServant ns,
                                          long cppBus) throws BusException {
        BusPeer peer = bus(cppBus);
        Document wsdl = loadWSDL(wsdlLocation);
        Element svc = serviceElement(wsdl, template.getLocalPart());
        String tns = wsdl.getDocumentElement().getAttribute("targetNamespace");
        QName service = new QName(tns, svc.getAttribute("name") + "_" + TRANSIENT_IDS.incrementAndGet());
        svc.setAttribute("name", service.getLocalPart());
        // References to the new service name a copy of the WSDL that holds it.
        try {
            File copy = File.createTempFile(service.getLocalPart(), ".wsdl");
            copy.deleteOnExit();
            Files.write(copy.toPath(), text(wsdl).getBytes("UTF-8"));
            bind(peer, service, null, ns, copy.toURI().toString(), wsdl);
        } catch (IOException e) {
            throw new NativeBusException(e, 0);
        }
        return service;
    }

    static void removeServant(QName service, long cppBus) throws BusException {
        BusPeer peer = bus(cppBus);
        NativeTransportCallBackJni.deactivate(peer, service, null);
        synchronized (peer) {
            // A service served only by another binding (CORBA) is not held here: nothing to do.
            peer.services.remove(service);
            for (Iterator it = peer.servants.keySet().iterator(); it.hasNext();) {
                if (((String) it.next()).startsWith(service + "#")) {
                    it.remove();
                }
            }
        }
    }

    static void destroyNativeServant(long servant) {
        Handles.remove(servant);
    }

    static long getConfiguration(long cppBus) throws BusException {
        return bus(cppBus).config;
    }

    static long getContextRegistry(long cppBus) throws BusException {
        return bus(cppBus).registry;
    }

    static long getTransactionSystem(long cppBus) throws BusException {
        BusPeer peer = bus(cppBus);
        synchronized (peer) {
            if (peer.txSystem == 0) {
                peer.txSystem = NativeTransactionSystemJni.newTransactionSystem();
            }
            return peer.txSystem;
        }
    }

    static void fillInReference(QName service, Reference ref, long cppBus) throws BusException {
        if (!resolveInitialReference(service, ref, cppBus)) {
            throw new NativeBusException("No servant is registered for service " + service, 0);
        }
    }

    /** Knows the services registered on the bus. */
    static boolean resolveInitialReference(QName service, Reference ref, long cppBus)
        throws BusException {
        Object[] registered = registered(bus(cppBus), service);
        if (registered == null) {
            return false;
        }
        Element svc = serviceElement((Document) registered[1], service.getLocalPart());
        NodeList ports = svc.getElementsByTagNameNS(WSDL_NS, "port");
        ReferencePort[] refPorts = new ReferencePort[ports.getLength()];
        for (int i = 0; i < refPorts.length; i++) {
            Element port = (Element) ports.item(i);
            refPorts[i] = new ReferencePort();
            refPorts[i].setName(port.getAttribute("name"));
            String binding = port.getAttribute("binding");
            int colon = binding.indexOf(':');
            String prefix = colon < 0 ? null : binding.substring(0, colon);
            refPorts[i].setBinding(new QName(port.lookupNamespaceURI(prefix), binding.substring(colon + 1)));
        }
        ref.setService(service);
        ref.setWsdlLocation((String) registered[0]);
        ref.setPort(refPorts);
        return true;
    }

    static String getServiceWSDL(QName service, long cppBus) throws BusException {
        Object[] registered = registered(bus(cppBus), service);
        return registered == null ? null : text((Document) registered[1]);
    }

    static String text(Document wsdl) throws BusException {
        try {
            StringWriter text = new StringWriter();
            TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(wsdl), new StreamResult(text));
            return text.toString();
        } catch (Exception e) {
            throw new NativeBusException(e, 0);
        }
    }

    static void writeServiceWSDL(QName service, OutputStream os, long cppBus) throws BusException {
        String wsdl = getServiceWSDL(service, cppBus);
        if (wsdl == null) {
            throw new NativeBusException("No servant is registered for service " + service, 0);
        }
        try {
            os.write(wsdl.getBytes("UTF-8"));
            os.flush();
        } catch (IOException e) {
            throw new NativeBusException(e, 0);
        }
    }

    static void registerTypeFactory(TypeFactory tf, long cppBus) throws BusException {
        bus(cppBus).typeFactories.add(tf);
        SchemaTypeFactory.registerTypeFactory(tf);
    }

    static void registerTransportFactory(String protocol, TransportFactory tf, long cppBus)
        throws BusException {
        BusPeer peer = bus(cppBus);
        synchronized (peer) {
            peer.transportFactories.put(protocol, tf);
        }
        NativeTransportCallBackJni.activate(peer);
    }

    static void deregisterTransportFactory(String protocol, long cppBus) throws BusException {
        BusPeer peer = bus(cppBus);
        NativeTransportCallBackJni.deactivate(peer, null, protocol);
        synchronized (peer) {
            peer.transportFactories.remove(protocol);
        }
    }

    static void registerInterceptorFactory(String name, NativeHandlerFactory f, long cppBus)
        throws BusException {
        BusPeer peer = bus(cppBus);
        synchronized (peer) {
            peer.interceptorFactories.put(name, f);
        }
    }

    static void deregisterInterceptorFactory(String name, long cppBus) throws BusException {
        BusPeer peer = bus(cppBus);
        synchronized (peer) {
            peer.interceptorFactories.remove(name);
        }
    }

    static void run_bus(long cppBus) throws BusException {
        BusPeer peer = bus(cppBus);
        try {
            peer.stopped.await();
        } catch (InterruptedException e) {
            throw new NativeBusException(e, 0);
        }
    }

    static void shutdown(boolean waitForCompletion, long cppBus) throws BusException {
        BusPeer peer = bus(cppBus);
        BusPlugInManager manager = peer.plugIns.isEmpty() ? null
            : (BusPlugInManager) call(BusPlugInManager.class, null, "getInstance", new Class[0], new Object[0]);
        for (int i = peer.plugIns.size() - 1; i >= 0; i--) {
            Object[] entry = (Object[]) peer.plugIns.get(i);
            ((BusPlugIn) entry[0]).busShutdown();
            manager.destroyBusPlugIn((BusPlugIn) entry[0], (String) entry[1]);
        }
        NativeTransportCallBackJni.deactivate(peer, null, null);
        synchronized (peer) {
            peer.plugIns.clear();
            peer.servants.clear();
            peer.services.clear();
        }
        BUSES.remove(peer);
        Handles.remove(peer.handle);
        Handles.remove(peer.config);
        Handles.remove(peer.registry);
        peer.stopped.countDown();
    }

    /** The [wsdl location, WSDL document] registered for a service, or null. */
    static Object[] registered(BusPeer peer, QName service) {
        synchronized (peer) {
            return (Object[]) peer.services.get(service);
        }
    }

    static String wsdlLocation(BusPeer peer, QName service) {
        Object[] registered = registered(peer, service);
        return registered == null ? null : (String) registered[0];
    }

    /** The address of a service's port (null: its first port) in the WSDL registered for it, or null. */
    static String address(BusPeer peer, QName service, String port) throws BusException {
        Object[] registered = registered(peer, service);
        if (registered == null) {
            return null;
        }
        Element svc = serviceElement((Document) registered[1], service.getLocalPart());
        return address(port != null ? portElement(svc, port)
                       : (Element) svc.getElementsByTagNameNS(WSDL_NS, "port").item(0));
    }

    /** The address of a port element (none: null), or null. */
    static String address(Element port) {
        NodeList addresses = port == null ? null : port.getElementsByTagNameNS("*", "address");
        return addresses == null || addresses.getLength() == 0 ? null
            : ((Element) addresses.item(0)).getAttribute("location");
    }

    /** The transport factory a bus has for the protocol of an address, or null. */
    static TransportFactory transportFactory(BusPeer peer, String address) {
        int colon = address == null ? -1 : address.indexOf(':');
        synchronized (peer) {
            return colon < 0 ? null : (TransportFactory) peer.transportFactories.get(address.substring(0, colon));
        }
    }

    /** Whether an operation of a registered service has no output. */
    static boolean isOneWay(BusPeer peer, QName service, String operation) {
        Document wsdl = (Document) registered(peer, service)[1];
        NodeList ops = wsdl.getElementsByTagNameNS(WSDL_NS, "operation");
        for (int i = 0; i < ops.getLength(); i++) {
            Element op = (Element) ops.item(i);
            if ("portType".equals(op.getParentNode().getLocalName()) && operation.equals(op.getAttribute("name"))) {
                return op.getElementsByTagNameNS(WSDL_NS, "output").getLength() == 0;
            }
        }
        return false;
    }

    static Document loadWSDL(String location) throws BusException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().parse(URLFactory.createURL(location).toString());
        } catch (Exception e) {
            throw new NativeBusException("Cannot read WSDL " + location + ": " + e, 0);
        }
    }

    static Element serviceElement(Document wsdl, String name) throws BusException {
        NodeList services = wsdl.getElementsByTagNameNS(WSDL_NS, "service");
        for (int i = 0; i < services.getLength(); i++) {
            if (name.equals(((Element) services.item(i)).getAttribute("name"))) {
                return (Element) services.item(i);
            }
        }
        throw new NativeBusException("Service " + name + " not found in the WSDL", 0);
    }

    static Element portElement(Element service, String name) {
        NodeList ports = service.getElementsByTagNameNS(WSDL_NS, "port");
        for (int i = 0; i < ports.getLength(); i++) {
            if (name.equals(((Element) ports.item(i)).getAttribute("name"))) {
                return (Element) ports.item(i);
            }
        }
        return null;
    }
}
