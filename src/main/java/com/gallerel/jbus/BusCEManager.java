/*
 * Lazily builds one class loader environment from the classpath resource artix_ce.xml and caches
 * it in a static field, with both methods locked on the class. getCE(ClassLoader) puts the given
 * loader in a static field and then delegates to getCE(), which uses that loader only while
 * building. If the resource is missing, or obtain throws and the error is logged, the result is
 * null and the next call tries again.
 */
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
     * Once ce is non-null it is returned unchanged, so the resource is read and obtain is called
     * only until one build succeeds.
     */
    public static synchronized ClassLoaderEnvironment getCE() {
        if (ce == null) {
            try {
                URL url = BusCEManager.class.getResource(ARTIX_CE_RESOURCE_NAME);

                // A loader passed through getCE(ClassLoader) takes precedence over the loader that
                // loaded this class.
                ClassLoader classLoader = parentClassLoader != null ? parentClassLoader : BusCEManager.class.getClassLoader();

                if (url != null) {
                    ce = ClassLoaderEnvironment.obtain(url, ARTIX_CE_NAME, classLoader);
                }
            } catch (Exception ex) {
                MessageDef msg = BusMessages.CLASSLOADER_ENVIRONMENT_NOT_SET;
                JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR,
                    msg.getLocalMessage(new Object[]{
                    ex.getMessage()}));
            } finally {
                // Cleared after every build attempt, so a supplied loader is used for at most one
                // attempt.
                parentClassLoader = null;
            }
        }
        return ce;
    }

    /**
     * Locking on the class keeps the field assignment and the delegated call together; once ce is
     * set, the argument is not used.
     */
    public static synchronized ClassLoaderEnvironment getCE(ClassLoader classLoader) {
        parentClassLoader = classLoader;
        return getCE();
    }
}
