/*
 * Java entry for a native lookup that returns strings for a named service and may throw
 * BusException. The static block loads it_bus_jni when the class initialises, so the native method
 * is linked before look_up runs.
 */
package com.gallerel.jbus.util;

import com.gallerel.jbus.BusException;

public class NativeUddiUtil
{

    public static String[] look_up(long wsdl_parser_handle,
        String service_name,
        String service_wsdl_url,
        int domain_id) throws BusException
    {
        return native_look_up(wsdl_parser_handle,
            service_name,
            service_wsdl_url,
            domain_id);
    }

    public native static String[] native_look_up(long wsdl_parser_handle,
        String service_name,
        String service_wsdl_url,
        int domain_id) throws BusException;

    static
    {
        NativeLibraryLoader.loadLibrary("it_bus_jni");
    }
}
