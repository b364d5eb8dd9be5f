package com.gallerel.jbus.ntv;

/**
 * The platform's float and double limits, as the C runtime defines FLT_MIN,
 * FLT_MAX, DBL_MIN and DBL_MAX (the smallest normalized and the largest finite
 * values). Read by name from Limits.
 */
public final class NativeLimits {
    public static final float FLT_MIN = Float.MIN_NORMAL;
    public static final float FLT_MAX = Float.MAX_VALUE;
    public static final double DBL_MIN = Double.MIN_NORMAL;
    public static final double DBL_MAX = Double.MAX_VALUE;

    private NativeLimits() {}
}
