/*
 * Stands in for the vendor ORB class, over GlassFish CORBA: GlassFish's ORB with the vendor's Any,
 * its IT_Configuration and IT_PlainTextKeyForwarder initial references, the vendor policy types
 * accepted by create_policy, a server id and port set for persistent POAs, and, for callers
 * outside GlassFish, a RootPOA whose find_POA answers AdapterNonExistent for a missing child
 * (GlassFish's own releases its lock twice there and throws IllegalMonitorStateException), and a
 * shutdown that closes the acceptors and their connections (GlassFish's own leaves its server port
 * listening).
 */
package com.gallerel.corba.art.artimpl;

import com.gallerel.corba.IT_Config.Configuration;
import com.gallerel.corba.IT_PlainTextKey.Forwarder;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ntv.NativeBus;
import com.sun.corba.ee.spi.misc.ORBConstants;
import com.sun.corba.ee.spi.transport.Acceptor;
import com.sun.corba.ee.spi.transport.TransportManager;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Properties;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.AdapterNonExistent;

public class ORBImpl extends com.sun.corba.ee.impl.orb.ORBImpl {

    /** Vendor policy types: the well-known address and the persistence mode of a POA. */
    static final int WELL_KNOWN_ADDRESSING_POLICY_ID = 1230266178;
    static final int PERSISTENCE_MODE_POLICY_ID = 1230266192;

    /** Used for persistent POAs when neither the ORB properties nor the system set it. */
    static final String DEFAULT_SERVER_ID = "1";

    private final Properties props = new Properties();

    private POA rootPOA;

    protected void set_parameters(String[] args, Properties properties) {
        if (properties != null) {
            for (String key : properties.stringPropertyNames()) {
                props.setProperty(key, properties.getProperty(key));
            }
        }
        if (isUnset(ORBConstants.ORB_SERVER_ID_PROPERTY)) {
            props.setProperty(ORBConstants.ORB_SERVER_ID_PROPERTY, DEFAULT_SERVER_ID);
        }
        if (isUnset(ORBConstants.PERSISTENT_SERVER_PORT_PROPERTY)) {
            // GlassFish would publish port 0 in persistent references: a free port is taken.
            props.setProperty(ORBConstants.PERSISTENT_SERVER_PORT_PROPERTY, freePort());
        }
        super.set_parameters(args, props);
        try {
            register_initial_reference("IT_Configuration", new ConfigurationImpl());
            register_initial_reference("IT_PlainTextKeyForwarder", new ForwarderImpl());
        } catch (InvalidName e) {
            throw new org.omg.CORBA.INITIALIZE(e.toString());
        }
    }

    private boolean isUnset(String key) {
        return props.getProperty(key) == null && System.getProperty(key) == null;
    }

    private static String freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        } catch (IOException e) {
            throw new org.omg.CORBA.INITIALIZE("no free port for persistent POAs: " + e);
        }
    }

    public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
        org.omg.CORBA.Object ref = super.resolve_initial_references(id);
        if (!"RootPOA".equals(id) || StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .getCallerClass().getName().startsWith("com.sun.corba.")) {
            return ref;
        }
        synchronized (props) {
            if (rootPOA == null) {
                final POA poa = (POA) ref;
                rootPOA = (POA) Proxy.newProxyInstance(POA.class.getClassLoader(), new Class[] {POA.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("find_POA") && !((Boolean) args[1]).booleanValue()) {
                            for (POA child : poa.the_children()) {
                                if (child.the_name().equals(args[0])) {
                                    return child;
                                }
                            }
                            throw new AdapterNonExistent();
                        }
                        try {
                            return method.invoke(poa, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
            }
            return rootPOA;
        }
    }

    public void shutdown(boolean wait_for_completion) {
        super.shutdown(wait_for_completion);
        TransportManager transport = getCorbaTransportManager();
        for (Acceptor acceptor : transport.getAcceptors()) {
            acceptor.close();
            transport.getInboundConnectionCache(acceptor).close();
        }
    }

    public synchronized Any create_any() {
        return new StreamableAny(this);
    }

    public synchronized Policy create_policy(int type, Any value) throws PolicyError {
        if (type == WELL_KNOWN_ADDRESSING_POLICY_ID || type == PERSISTENCE_MODE_POLICY_ID) {
            return new VendorPolicy(type);
        }
        return super.create_policy(type, value);
    }

    /**
     * Answers from the bus configuration, looked up when asked because the ORB is created before
     * its bus; then from the ORB properties and the system properties.
     */
    class ConfigurationImpl extends LocalObject implements Configuration {
        public boolean get_string(String key, StringHolder value) {
            String found = null;
            try {
                NativeBus bus = NativeBus.getLastBus();
                if (bus != null) {
                    found = bus.getConfiguration().getString(key);
                }
            } catch (BusException e) {
                // no bus: the properties answer
            }
            if (found == null) {
                found = props.getProperty(key, System.getProperty(key));
            }
            value.value = found;
            return found != null;
        }
    }

    /**
     * Makes a plain-text key answer with the object: a corbaloc address naming the key is
     * forwarded to it.
     */
    class ForwarderImpl extends LocalObject implements Forwarder {
        public void add_plain_text_key(String key, org.omg.CORBA.Object obj) {
            try {
                register_initial_reference(key, obj);
            } catch (InvalidName e) {
                throw new BAD_PARAM("plain text key " + key + " is not free: " + e);
            }
        }
    }

    static class VendorPolicy extends LocalObject implements Policy {
        private final int type;

        VendorPolicy(int type) {
            this.type = type;
        }

        public int policy_type() {
            return type;
        }

        public Policy copy() {
            return this;
        }

        public void destroy() {
        }
    }
}
