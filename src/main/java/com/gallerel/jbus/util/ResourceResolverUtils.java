package com.gallerel.jbus.util;

import com.gallerel.common.misc.InputStreamHelper;
import com.gallerel.common.misc.URLFactory;

/**
 * A class for resolving a resource by reference into an concrete instance of
 * that resource
 */
public final class ResourceResolverUtils
{

    private ResourceResolverUtils()
    {
    }

    /**
     * Reads the whole resource into memory. Errors from creating or opening the URL propagate
     * unchanged.
     */
    public static byte[] resolveURL(String url) throws Exception
    {
        return InputStreamHelper.streamToByteArray(URLFactory.createURL(url).openStream());
    }
}
