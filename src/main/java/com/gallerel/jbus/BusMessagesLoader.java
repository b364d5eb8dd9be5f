/*
 * Resolves classes by name for BusMessages, turning a ClassNotFoundException into an unchecked
 * NoClassDefFoundError that keeps the original cause.
 */
package com.gallerel.jbus;

class BusMessagesLoader {
    static Class busMessagesClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
