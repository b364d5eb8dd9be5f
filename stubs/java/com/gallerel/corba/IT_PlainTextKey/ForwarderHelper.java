/*
 * Stands in for the vendor ORB's helper of IT_PlainTextKey::Forwarder, over GlassFish CORBA.
 */
package com.gallerel.corba.IT_PlainTextKey;

public abstract class ForwarderHelper {

    public static Forwarder narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof Forwarder) {
            return (Forwarder) obj;
        }
        throw new org.omg.CORBA.BAD_PARAM("not an IT_PlainTextKey::Forwarder");
    }
}
