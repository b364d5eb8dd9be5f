/*
 * Stands in for the vendor ORB's Any class, over GlassFish CORBA. An inserted Streamable is
 * marshalled by its own _read and _write, on the ORB's streams wrapped as InStreamImpl and
 * OutStreamImpl; any other value is left to GlassFish's Any.
 */
package com.gallerel.corba.art.artimpl;

import com.gallerel.corba.art.cdr.InStreamImpl;
import com.gallerel.corba.art.cdr.OutStreamImpl;
import com.sun.corba.ee.impl.corba.AnyImpl;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public class StreamableAny extends AnyImpl {

    private Streamable streamable;

    public StreamableAny(com.sun.corba.ee.spi.orb.ORB orb) {
        super(orb);
    }

    public void insert_Streamable(Streamable s) {
        super.insert_Streamable(s);
        streamable = s;
    }

    public void type(TypeCode tc) {
        streamable = null;
        super.type(tc);
    }

    public void read_value(InputStream in, TypeCode tc) {
        if (streamable == null) {
            super.read_value(in, tc);
        } else {
            streamable._read(InStreamImpl.wrap(in));
        }
    }

    public void write_value(OutputStream out) {
        if (streamable == null) {
            super.write_value(out);
        } else {
            streamable._write(OutStreamImpl.wrap(out));
        }
    }

    public InputStream create_input_stream() {
        if (streamable == null) {
            return super.create_input_stream();
        }
        OutputStream out = orb.create_output_stream();
        streamable._write(OutStreamImpl.wrap(out));
        return out.create_input_stream();
    }
}
