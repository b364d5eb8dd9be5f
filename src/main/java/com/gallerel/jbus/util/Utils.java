package com.gallerel.jbus.util;

import com.gallerel.common.util.QName;

public class Utils
{
    /**
     * Shared QName whose namespace and local part are both empty strings.
     */
    public static final QName EMPTY_QNAME = new QName("", "");

    /**
     * Sets the current thread's context class loader to point to the same
     * class loader as the object passed in.
     *
     * @param o
     *            object to get class loader from.
     * @return the current thread's class loader prior to this update.
     */
    public static ClassLoader setCurrentClassLoader(Object o)
    {
        // Callers should restore the returned loader when done, typically in a finally block.
        ClassLoader previousLoader =
            Thread.currentThread().getContextClassLoader();

        // A null o throws NullPointerException. Classes from the bootstrap loader yield null,
        // which becomes the context loader.
        ClassLoader loader = o.getClass().getClassLoader();

        Thread.currentThread().setContextClassLoader(loader);

        return previousLoader;
    }
}
