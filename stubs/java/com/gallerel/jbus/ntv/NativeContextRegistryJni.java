/*
 * Stand-in for the bus's C++ runtime: the natives of NativeContextRegistry.
 * A registry knows the context names registered on its bus with their types;
 * the current containers of a thread are its own, or those of the request it
 * is dispatching.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;

import java.util.HashMap;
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

    /** Per registry handle, the request and reply containers of a thread. */
    private static final ThreadLocal OWN = ThreadLocal.withInitial(HashMap::new);
    /** The containers of the request a thread is dispatching. */
    private static final ThreadLocal DISPATCHING = new ThreadLocal();

    static Registry registry(long cppRegistry) throws BusException {
        return (Registry) Handles.get(cppRegistry);
    }

    static long[] getContextCurrent(NativeContextRegistry self, long cppRegistry) throws BusException {
        long[] current = (long[]) DISPATCHING.get();
        Map own = (Map) OWN.get();
        if (current == null) {
            current = (long[]) own.get(Long.valueOf(cppRegistry));
        }
        if (current == null) {
            Registry registry = registry(cppRegistry);
            current = new long[] {NativeContextContainerJni.create(registry),
                                  NativeContextContainerJni.create(registry)};
            own.put(Long.valueOf(cppRegistry), current);
        }
        return current;
    }

    /** Makes the containers of a request current on this thread; null ends that. */
    static void setDispatching(long[] containers) {
        DISPATCHING.set(containers);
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
