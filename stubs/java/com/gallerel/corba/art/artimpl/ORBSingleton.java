/*
 * Stands in for the vendor ORB's singleton ORB class, over GlassFish CORBA: GlassFish's singleton
 * ORB under the vendor's class name, which the bus sets as org.omg.CORBA.ORBSingletonClass.
 */
package com.gallerel.corba.art.artimpl;

public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton {
}
