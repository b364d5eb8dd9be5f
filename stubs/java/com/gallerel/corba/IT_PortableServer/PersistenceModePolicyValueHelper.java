/*
 * Stands in for the vendor ORB's helper of IT_PortableServer::PersistenceModePolicyValue, over
 * GlassFish CORBA.
 */
package com.gallerel.corba.IT_PortableServer;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.OutputStream;

/**
 * Has only type and insert; IDL-generated helpers also have extract, read, write and id.
 */
public abstract class PersistenceModePolicyValueHelper {

    public static TypeCode type() {
        return ORB.init().create_enum_tc("IDL:IT_PortableServer/PersistenceModePolicyValue:1.0",
                "PersistenceModePolicyValue", new String[] {"DIRECT_PERSISTENCE"});
    }

    public static void insert(Any any, PersistenceModePolicyValue value) {
        OutputStream out = any.create_output_stream();
        out.write_ulong(value.value());
        any.read_value(out.create_input_stream(), type());
    }
}
