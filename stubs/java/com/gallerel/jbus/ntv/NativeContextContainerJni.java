/*
 * Stand-in for the bus's C++ runtime: the natives of NativeContextContainer.
 * A container holds context values by name, and the non-schema contexts of
 * its registry apart from them.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ContextException;
import com.gallerel.webservices.reflect.types.TypeFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

class NativeContextContainerJni {

    static final class Container {
        final NativeContextRegistryJni.Registry registry;
        final Map contexts = new ConcurrentHashMap();
        final Map nonSchema = new ConcurrentHashMap();

        Container(NativeContextRegistryJni.Registry registry) {
            this.registry = registry;
        }
    }

    static long create(NativeContextRegistryJni.Registry registry) {
        return Handles.put(new Container(registry));
    }

    static Container container(long cppContainer) throws BusException {
        return (Container) Handles.get(cppContainer);
    }

    /** Replaces the contexts of one container by those of another. */
    static void copy(long from, long to) throws BusException {
        Map contexts = container(to).contexts;
        contexts.clear();
        contexts.putAll(container(from).contexts);
    }

    static Object getContext(NativeContextContainer self, long cppContainer, QName name,
                             boolean useDefaults) throws ContextException, BusException {
        Container container = container(cppContainer);
        Object value = container.contexts.get(name);
        QName type = (QName) container.registry.types.get(name);
        if (value == null && useDefaults && type != null) {
            value = newInstance(container.registry, type);
            container.contexts.put(name, value);
        }
        return value;
    }

    /** A new value of a registered type, from the first type factory that knows it. */
    private static Object newInstance(NativeContextRegistryJni.Registry registry, QName type)
        throws ContextException {
        for (Iterator it = registry.typeFactories.iterator(); it.hasNext();) {
            TypeFactory tf = (TypeFactory) it.next();
            if (Arrays.asList(tf.getSupportedNamespaces()).contains(type.getNamespaceURI())) {
                try {
                    Class c = tf.getJavaType(type);
                    if (c != null) {
                        return c.getDeclaredConstructor().newInstance();
                    }
                } catch (Exception e) {
                    throw new ContextException("Cannot create a context of type " + type + ": " + e);
                }
            }
        }
        throw new ContextException("No type factory knows the context type " + type);
    }

    static void setContext(NativeContextContainer self, long cppContainer, QName name, Object value)
        throws BusException {
        if (value == null) {
            container(cppContainer).contexts.remove(name);
        } else {
            container(cppContainer).contexts.put(name, value);
        }
    }

    static Object removeContext(NativeContextContainer self, long cppContainer, QName name)
        throws BusException {
        return container(cppContainer).contexts.remove(name);
    }

    static Object getNonSchemaContext(NativeContextContainer self, long cppContainer, QName name)
        throws BusException {
        return container(cppContainer).nonSchema.get(name);
    }

    /** Refused for a name not registered as a non-schema context. */
    static boolean setNonSchemaContext(NativeContextContainer self, long cppContainer, QName name,
                                       Object value) throws BusException {
        Container container = container(cppContainer);
        if (!container.registry.nonSchema.contains(name) || value == null) {
            return false;
        }
        container.nonSchema.put(name, value);
        return true;
    }

    static void removeNonSchemaContext(NativeContextContainer self, long cppContainer, QName name)
        throws BusException {
        container(cppContainer).nonSchema.remove(name);
    }
}
