/*
 * Stands in for the vendor ORB's CDR output stream class, over GlassFish CORBA: it delegates every
 * call to the ORB's own CDR stream and adds write_fixed(BigDecimal, short, short); a seven-bit char
 * goes out as its octet (see write_char).
 */
package com.gallerel.corba.art.cdr;

import com.sun.corba.ee.impl.encoding.CDROutputObject;
import java.io.IOException;
import java.math.BigDecimal;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.InputStream;

public class OutStreamImpl extends org.omg.CORBA_2_3.portable.OutputStream {

    private final CDROutputObject out;

    private OutStreamImpl(CDROutputObject out) {
        this.out = out;
    }

    /**
     * Returns the stream as an OutStreamImpl; the ORB's stream keeps the position and alignment.
     */
    public static OutStreamImpl wrap(org.omg.CORBA.portable.OutputStream out) {
        if (out instanceof OutStreamImpl) {
            return (OutStreamImpl) out;
        }
        // A stream that is neither an OutStreamImpl nor GlassFish's CDROutputObject fails here
        // with ClassCastException.
        return new OutStreamImpl((CDROutputObject) out);
    }

    /**
     * Writes value as a fixed of the given digits and scale.
     */
    public void write_fixed(BigDecimal value, short digits, short scale) {
        out.write_fixed(value, digits, scale);
    }

    public void write_boolean(boolean value) {
        out.write_boolean(value);
    }

    /**
     * A char below 128 is the same one octet in each char code set GlassFish negotiates; it is
     * written as that octet, because GlassFish's char converter, once it has converted an empty
     * string, has no room left for a char.
     */
    public void write_char(char value) {
        if (value < 128) {
            out.write_octet((byte) value);
        } else {
            out.write_char(value);
        }
    }

    public void write_wchar(char value) {
        out.write_wchar(value);
    }

    public void write_octet(byte value) {
        out.write_octet(value);
    }

    public void write_short(short value) {
        out.write_short(value);
    }

    public void write_ushort(short value) {
        out.write_ushort(value);
    }

    public void write_long(int value) {
        out.write_long(value);
    }

    public void write_ulong(int value) {
        out.write_ulong(value);
    }

    public void write_longlong(long value) {
        out.write_longlong(value);
    }

    public void write_ulonglong(long value) {
        out.write_ulonglong(value);
    }

    public void write_float(float value) {
        out.write_float(value);
    }

    public void write_double(double value) {
        out.write_double(value);
    }

    public void write_string(String value) {
        out.write_string(value);
    }

    public void write_wstring(String value) {
        out.write_wstring(value);
    }

    public void write_Object(org.omg.CORBA.Object value) {
        out.write_Object(value);
    }

    public void write_TypeCode(org.omg.CORBA.TypeCode value) {
        out.write_TypeCode(value);
    }

    public void write_any(org.omg.CORBA.Any value) {
        out.write_any(value);
    }

    public void write_Principal(org.omg.CORBA.Principal value) {
        out.write_Principal(value);
    }

    public void write_fixed(BigDecimal value) {
        out.write_fixed(value);
    }

    public void write_value(java.io.Serializable value) {
        out.write_value(value);
    }

    public void write_abstract_interface(Object value) {
        out.write_abstract_interface(value);
    }

    public void write_boolean_array(boolean[] value, int offset, int length) {
        out.write_boolean_array(value, offset, length);
    }

    public void write_char_array(char[] value, int offset, int length) {
        out.write_char_array(value, offset, length);
    }

    public void write_wchar_array(char[] value, int offset, int length) {
        out.write_wchar_array(value, offset, length);
    }

    public void write_octet_array(byte[] value, int offset, int length) {
        out.write_octet_array(value, offset, length);
    }

    public void write_short_array(short[] value, int offset, int length) {
        out.write_short_array(value, offset, length);
    }

    public void write_ushort_array(short[] value, int offset, int length) {
        out.write_ushort_array(value, offset, length);
    }

    public void write_long_array(int[] value, int offset, int length) {
        out.write_long_array(value, offset, length);
    }

    public void write_ulong_array(int[] value, int offset, int length) {
        out.write_ulong_array(value, offset, length);
    }

    public void write_longlong_array(long[] value, int offset, int length) {
        out.write_longlong_array(value, offset, length);
    }

    public void write_ulonglong_array(long[] value, int offset, int length) {
        out.write_ulonglong_array(value, offset, length);
    }

    public void write_float_array(float[] value, int offset, int length) {
        out.write_float_array(value, offset, length);
    }

    public void write_double_array(double[] value, int offset, int length) {
        out.write_double_array(value, offset, length);
    }

    public void write_value(java.io.Serializable value, Class clz) {
        out.write_value(value, clz);
    }

    public void write_value(java.io.Serializable value, String repId) {
        out.write_value(value, repId);
    }

    public void write_value(java.io.Serializable value, BoxedValueHelper factory) {
        out.write_value(value, factory);
    }

    public void write_Context(org.omg.CORBA.Context ctx, org.omg.CORBA.ContextList contexts) {
        out.write_Context(ctx, contexts);
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    /**
     * Returns GlassFish's own input stream, never an InStreamImpl, so a caller that needs
     * read_fixed(TypeCode) on it must pass it through InStreamImpl.wrap first.
     */
    public InputStream create_input_stream() {
        return out.create_input_stream();
    }

    public ORB orb() {
        return out.orb();
    }
}
