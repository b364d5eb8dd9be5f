package com.gallerel.jbus.ntv;

/**
 * Marks the exceptions that the native runtime raises or hands back to it.
 */
interface NativeException {
}
