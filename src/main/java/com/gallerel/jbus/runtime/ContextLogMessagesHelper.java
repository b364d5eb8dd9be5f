/*
 * Caches a Class for the message definitions and loads classes by name for them.
 */
package com.gallerel.jbus.runtime;

class ContextLogMessagesHelper {
    static Class contextLogMessagesClass;
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // Rethrows a missing class as an Error, keeping the original exception as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
