/*
 * Stand-in for the bus's C++ runtime: the natives of NativeBusException. The
 * stand-in keeps no native copy of an exception, so there is nothing to free.
 */
package com.gallerel.jbus.ntv;

class NativeBusExceptionJni {

    static void deleteException(long cppException) {
    }
}
