package com.gallerel.jbus;

import com.gallerel.common.classloading.ClassLoaderEnvironment;
import com.gallerel.common.i18n.MessageDef;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;

import java.net.URL;

public final class BusCEManager {

    private static final String ARTIX_CE_NAME = "artix_ce";
    private static final String ARTIX_CE_RESOURCE_NAME = "/artix_ce.xml";

    private static ClassLoaderEnvironment ce = null;
    private static ClassLoader parentClassLoader = null;

    private BusCEManager() {
    }

    /**
     * Builds the environment on first use only. If the resource is absent or obtain throws, ce
     * stays null, this returns null, and the next call tries again.
     */
    public static synchronized ClassLoaderEnvironment getCE() {
        if (ce == null) {
            try {
                // A failed lookup here raises NoClassDefFoundError, an Error, so the Exception
                // handler below does not log it; the finally block still runs.
                Class cls = busCEManagerClass == null ? (busCEManagerClass = loadClass("com.gallerel.jbus.BusCEManager")) : busCEManagerClass;
                URL url = cls.getResource(ARTIX_CE_RESOURCE_NAME);

                cls = busCEManagerClass == null ? (busCEManagerClass = loadClass("com.gallerel.jbus.BusCEManager")) : busCEManagerClass;
                ClassLoader classLoader = parentClassLoader != null ? parentClassLoader : cls.getClassLoader();

                if (url != null) {
                    ce = ClassLoaderEnvironment.obtain(url, ARTIX_CE_NAME, classLoader);
                }
            } catch (Exception ex) {
                MessageDef msg = BusMessages.CLASSLOADER_ENVIRONMENT_NOT_SET;
                JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR,
                    msg.getLocalMessage(new Object[]{
                    ex.getMessage()}));
            } finally {
                // Clearing here makes a loader given to getCE(ClassLoader) apply to this one
                // attempt only; a later no-argument call falls back to this class's own loader.
                parentClassLoader = null;
            }
        }
        return ce;
    }

    public static synchronized ClassLoaderEnvironment getCE(ClassLoader classLoader) {
        // The loader matters only while ce is still null. Both methods lock the class, so this
        // field cannot be swapped mid-attempt.
        parentClassLoader = classLoader;
        return getCE();
    }

    // Lazily resolved class object for BusCEManager
    static Class busCEManagerClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Rethrows as an Error, keeping the original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
