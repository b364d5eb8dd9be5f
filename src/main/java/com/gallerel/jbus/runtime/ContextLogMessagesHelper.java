package com.gallerel.jbus.runtime;

class ContextLogMessagesHelper {
    static Class class$com$iona$jbus$runtime$ContextLogMessages;
    
    /**
     * Resolves a class by name. A missing class is rethrown as NoClassDefFoundError, with the
     * original cause kept.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
