/*
 * Stands in for the vendor ORB's NVList class, over GlassFish CORBA: GlassFish's NVList under the
 * vendor's class name and constructor.
 */
package com.gallerel.corba.art.dii;

public class NVListImpl extends com.sun.corba.ee.impl.corba.NVListImpl {

    public NVListImpl(org.omg.CORBA.ORB orb) {
        super((com.sun.corba.ee.spi.orb.ORB) orb);
    }
}
