/*
 * Stands in for the vendor ORB's IT_PortableServer::PersistenceModePolicyValue enum, over
 * GlassFish CORBA: the value of the persistence mode policy (type 1230266192).
 */
package com.gallerel.corba.IT_PortableServer;

public class PersistenceModePolicyValue implements org.omg.CORBA.portable.IDLEntity {

    public static final int _DIRECT_PERSISTENCE = 0;
    public static final PersistenceModePolicyValue DIRECT_PERSISTENCE =
            new PersistenceModePolicyValue(_DIRECT_PERSISTENCE);

    private final int value;

    protected PersistenceModePolicyValue(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
