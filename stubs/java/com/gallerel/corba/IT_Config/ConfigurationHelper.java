/*
 * Stands in for the vendor ORB's helper of IT_Config::Configuration, over GlassFish CORBA.
 */
package com.gallerel.corba.IT_Config;

public abstract class ConfigurationHelper {

    public static Configuration narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof Configuration) {
            return (Configuration) obj;
        }
        throw new org.omg.CORBA.BAD_PARAM("not an IT_Config::Configuration");
    }
}
