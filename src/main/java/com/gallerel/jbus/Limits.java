package com.gallerel.jbus;

import com.gallerel.common.classloading.ClassLoaderEnvironment;

/**
 * Static class that exposes limits for our supported Java data types.
 * This class cannot be instantiated. The values contained within this
 * class must be determined at runtime.
 */
public final class Limits {
    /**
     * Static initializers run in textual order. These four run before the limits field's own
     * initializer, which then sets the cached class back to null.
     */
    public static final float  FLT_MIN = getFloatMin();
    public static final float  FLT_MAX = getFloatMax();
    public static final double DBL_MIN = getDoubleMin();
    public static final double DBL_MAX = getDoubleMax();    


        /** Reference to Limits class. */
    private static Class limits = null;

    private Limits() {}

    private static Class getLimitsClass() throws Exception
    {
        // Loads NativeLimits at most once per cache state. The bus environment loader wins when
        // present.
        if (limits == null) {
            ClassLoader cl = Limits.class.getClassLoader();
            ClassLoaderEnvironment ce = BusCEManager.getCE();
            if (ce != null) cl = ce.getClassLoader();
            limits = Class.forName("com.gallerel.jbus.ntv.NativeLimits", true, cl);
        }
        return limits;
    }

    // FindBugs: It is safe to access FLT_MIN: the initializer always runs
    // before any other method and the field is read-only.
    private static float getFloatMin()
    {
        // On any failure, such as a missing class or a non-public or non-static field, class
        // initialization fails, so no caller checks against a limit of 0.
        float f = 0;
        try {
            f = getLimitsClass().getField("FLT_MIN").getFloat(null);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        return f;
    }

    // FindBugs: It is safe to access FLT_MAX: the initializer always runs
    // before any other method and the field is read-only.
    private static float getFloatMax() {
        float f = 0;
        try {
            f = getLimitsClass().getField("FLT_MAX").getFloat(null);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        return f;

    }

    // FindBugs: It is safe to access DBL_MIN: the initializer always runs
    // before any other method and the field is read-only.
    private static double getDoubleMin() {
        double d = 0;
        try {
            d = getLimitsClass().getField("DBL_MIN").getDouble(null);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        return d;

    }

    // FindBugs: It is safe to access DBL_MAX: the initializer always runs
    // before any other method and the field is read-only.
    private static double getDoubleMax() {
        double d = 0;
        try {
            d = getLimitsClass().getField("DBL_MAX").getDouble(null);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        return d;

    }

}
