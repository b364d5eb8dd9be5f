/*
 * Stands in for the vendor ORB's IT_Config::Configuration interface, over GlassFish CORBA: the
 * ORB's configuration, reached as the IT_Configuration initial reference.
 */
package com.gallerel.corba.IT_Config;

public interface Configuration extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {

    /** Sets value to the setting named key and answers true, or answers false if it is not set. */
    boolean get_string(String key, org.omg.CORBA.StringHolder value);
}
