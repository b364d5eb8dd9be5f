/*
 * Stands in for the vendor ORB's CDR input stream class, over GlassFish CORBA: it delegates every
 * call to the ORB's own CDR stream and adds read_fixed(TypeCode).
 */
package com.gallerel.corba.art.cdr;

import com.sun.corba.ee.impl.encoding.CDRInputObject;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.BoxedValueHelper;

public class InStreamImpl extends org.omg.CORBA_2_3.portable.InputStream {

    private final CDRInputObject in;

    private InStreamImpl(CDRInputObject in) {
        this.in = in;
    }

    /**
     * Returns the stream as an InStreamImpl; the ORB's stream keeps the position and alignment.
     */
    public static InStreamImpl wrap(org.omg.CORBA.portable.InputStream in) {
        if (in instanceof InStreamImpl) {
            return (InStreamImpl) in;
        }
        // A stream that is neither an InStreamImpl nor GlassFish's CDRInputObject fails here with
        // ClassCastException.
        return new InStreamImpl((CDRInputObject) in);
    }

    /**
     * Reads a fixed of the digits and scale that the tk_fixed TypeCode gives: (digits + 2) / 2
     * octets of packed decimal digits, the last half octet holding the sign. (GlassFish's own
     * read_fixed(digits, scale) refuses values whose first octet is zero.)
     */
    public BigDecimal read_fixed(TypeCode typeCode) {
        short digits;
        short scale;
        try {
            digits = typeCode.fixed_digits();
            scale = typeCode.fixed_scale();
        } catch (org.omg.CORBA.TypeCodePackage.BadKind e) {
            throw new org.omg.CORBA.BAD_PARAM("not a fixed TypeCode: " + typeCode);
        }
        byte[] octets = new byte[(digits + 2) / 2];
        in.read_octet_array(octets, 0, octets.length);
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < octets.length; i++) {
            number.append((octets[i] >> 4) & 0xf);
            if (i < octets.length - 1) {
                number.append(octets[i] & 0xf);
            }
        }
        BigDecimal value = new BigDecimal(new BigInteger(number.toString()), scale);
        // Only a sign half octet of 0xd makes the value negative. CDR gives 0xc for positive, but
        // any other half octet here also reads as positive, and the digit half octets are not
        // checked to be below 10.
        return (octets[octets.length - 1] & 0xf) == 0xd ? value.negate() : value;
    }

    public boolean read_boolean() {
        return in.read_boolean();
    }

    public char read_char() {
        return in.read_char();
    }

    public char read_wchar() {
        return in.read_wchar();
    }

    public byte read_octet() {
        return in.read_octet();
    }

    public short read_short() {
        return in.read_short();
    }

    public short read_ushort() {
        return in.read_ushort();
    }

    public int read_long() {
        return in.read_long();
    }

    public int read_ulong() {
        return in.read_ulong();
    }

    public long read_longlong() {
        return in.read_longlong();
    }

    public long read_ulonglong() {
        return in.read_ulonglong();
    }

    public float read_float() {
        return in.read_float();
    }

    public double read_double() {
        return in.read_double();
    }

    public String read_string() {
        return in.read_string();
    }

    public String read_wstring() {
        return in.read_wstring();
    }

    public org.omg.CORBA.Object read_Object() {
        return in.read_Object();
    }

    public org.omg.CORBA.TypeCode read_TypeCode() {
        return in.read_TypeCode();
    }

    public org.omg.CORBA.Any read_any() {
        return in.read_any();
    }

    public org.omg.CORBA.Principal read_Principal() {
        return in.read_Principal();
    }

    public BigDecimal read_fixed() {
        return in.read_fixed();
    }

    public org.omg.CORBA.Context read_Context() {
        return in.read_Context();
    }

    public java.io.Serializable read_value() {
        return in.read_value();
    }

    public Object read_abstract_interface() {
        return in.read_abstract_interface();
    }

    public void read_boolean_array(boolean[] value, int offset, int length) {
        in.read_boolean_array(value, offset, length);
    }

    public void read_char_array(char[] value, int offset, int length) {
        in.read_char_array(value, offset, length);
    }

    public void read_wchar_array(char[] value, int offset, int length) {
        in.read_wchar_array(value, offset, length);
    }

    public void read_octet_array(byte[] value, int offset, int length) {
        in.read_octet_array(value, offset, length);
    }

    public void read_short_array(short[] value, int offset, int length) {
        in.read_short_array(value, offset, length);
    }

    public void read_ushort_array(short[] value, int offset, int length) {
        in.read_ushort_array(value, offset, length);
    }

    public void read_long_array(int[] value, int offset, int length) {
        in.read_long_array(value, offset, length);
    }

    public void read_ulong_array(int[] value, int offset, int length) {
        in.read_ulong_array(value, offset, length);
    }

    public void read_longlong_array(long[] value, int offset, int length) {
        in.read_longlong_array(value, offset, length);
    }

    public void read_ulonglong_array(long[] value, int offset, int length) {
        in.read_ulonglong_array(value, offset, length);
    }

    public void read_float_array(float[] value, int offset, int length) {
        in.read_float_array(value, offset, length);
    }

    public void read_double_array(double[] value, int offset, int length) {
        in.read_double_array(value, offset, length);
    }

    public org.omg.CORBA.Object read_Object(Class clz) {
        return in.read_Object(clz);
    }

    public java.io.Serializable read_value(Class clz) {
        return in.read_value(clz);
    }

    public java.io.Serializable read_value(BoxedValueHelper factory) {
        return in.read_value(factory);
    }

    public java.io.Serializable read_value(String repId) {
        return in.read_value(repId);
    }

    public java.io.Serializable read_value(java.io.Serializable value) {
        return in.read_value(value);
    }

    public Object read_abstract_interface(Class clz) {
        return in.read_abstract_interface(clz);
    }

    public int read() throws IOException {
        return in.read();
    }

    public ORB orb() {
        return in.orb();
    }
}
