/*
 * Stands in for the vendor ORB's IT_PlainTextKey::Forwarder interface, over GlassFish CORBA: it
 * makes a corbaloc key reach an object, and is the IT_PlainTextKeyForwarder initial reference.
 */
package com.gallerel.corba.IT_PlainTextKey;

public interface Forwarder extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {

    /** Requests to the plain-text object key are forwarded to obj. */
    void add_plain_text_key(String key, org.omg.CORBA.Object obj);
}
