/*
 * Stand-in for the bus's C++ runtime: the natives of NativeContextRegistry.
 * A registry knows the context names registered on its bus with their types;
 * the current containers of a thread are its own, or those of the request it
 * is dispatching.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

class NativeContextRegistryJni {

    static final class Registry {
        /** context name -> type name */
        final Map types = new ConcurrentHashMap();
        final Set nonSchema = ConcurrentHashMap.newKeySet();
        /** the bus's type factories, which create the defaults of registered types */
        final List typeFactories;
        /** "service#endpoint#outbound" -> configuration container handle */
        final Map configuration = new ConcurrentHashMap();

        Registry(List typeFactories) {
            this.typeFactories = typeFactories;
        }
    }

    /** Handles of the request and reply containers current on a thread. */
    private static final ThreadLocal CURRENT = new ThreadLocal();

    static Registry registry(long cppRegistry) throws BusException {
        return (Registry) Handles.get(cppRegistry);
    }

    static long[] getContextCurrent(NativeContextRegistry self, long cppRegistry) throws BusException {
        long[] current = (long[]) CURRENT.get();
        if (current == null) {
            Registry registry = registry(cppRegistry);
            current = new long[] {NativeContextContainerJni.create(registry),
                                  NativeContextContainerJni.create(registry)};
            CURRENT.set(current);
        }
        return current;
    }

    /** Makes the given containers current on this thread; returns those it replaces. */
    static long[] setCurrent(long[] containers) {
        long[] previous = (long[]) CURRENT.get();
        CURRENT.set(containers);
        return previous;
    }

    static long getConfigurationContext(NativeContextRegistry self, long cppRegistry, QName service,
                                        String endpoint, boolean isOutbound) throws BusException {
        Registry registry = registry(cppRegistry);
        String key = service + "#" + endpoint + "#" + isOutbound;
        synchronized (registry) {
            Long container = (Long) registry.configuration.get(key);
            if (container == null) {
                container = Long.valueOf(NativeContextContainerJni.create(registry));
                registry.configuration.put(key, container);
            }
            return container.longValue();
        }
    }

    static boolean registerNonSchemaContext(NativeContextRegistry self, long cppRegistry, QName name)
        throws BusException {
        registry(cppRegistry).nonSchema.add(name);
        return true;
    }

    static void registerContext(NativeContextRegistry self, long cppRegistry, QName name, QName type)
        throws BusException {
        registry(cppRegistry).types.put(name, type);
    }

    static boolean isRegistered(NativeContextRegistry self, long cppRegistry, QName name)
        throws BusException {
        Registry registry = registry(cppRegistry);
        return registry.types.containsKey(name) || registry.nonSchema.contains(name);
    }
}
