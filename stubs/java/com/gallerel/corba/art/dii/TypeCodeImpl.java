/*
 * Stands in for the vendor ORB's TypeCode class, over GlassFish CORBA: a primitive TypeCode of the
 * given kind, answered by GlassFish's primitive TypeCode for that kind.
 */
package com.gallerel.corba.art.dii;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

public class TypeCodeImpl extends TypeCode {

    private final TypeCode primitive;

    public TypeCodeImpl(TCKind kind) {
        // ORB.init() with no arguments gives the singleton ORB, so the TypeCode comes from it,
        // whatever ORB the caller uses. Every method below answers as that primitive TypeCode
        // does, so methods such as id, member_count and content_type raise BadKind, as CORBA
        // defines for primitive kinds.
        primitive = ORB.init().get_primitive_tc(kind);
    }

    public boolean equal(TypeCode tc) {
        return primitive.equal(tc);
    }

    public boolean equivalent(TypeCode tc) {
        return primitive.equivalent(tc);
    }

    public TypeCode get_compact_typecode() {
        return primitive.get_compact_typecode();
    }

    public TCKind kind() {
        return primitive.kind();
    }

    public String id() throws BadKind {
        return primitive.id();
    }

    public String name() throws BadKind {
        return primitive.name();
    }

    public int member_count() throws BadKind {
        return primitive.member_count();
    }

    public String member_name(int index) throws BadKind, Bounds {
        return primitive.member_name(index);
    }

    public TypeCode member_type(int index) throws BadKind, Bounds {
        return primitive.member_type(index);
    }

    public Any member_label(int index) throws BadKind, Bounds {
        return primitive.member_label(index);
    }

    public TypeCode discriminator_type() throws BadKind {
        return primitive.discriminator_type();
    }

    public int default_index() throws BadKind {
        return primitive.default_index();
    }

    public int length() throws BadKind {
        return primitive.length();
    }

    public TypeCode content_type() throws BadKind {
        return primitive.content_type();
    }

    public short fixed_digits() throws BadKind {
        return primitive.fixed_digits();
    }

    public short fixed_scale() throws BadKind {
        return primitive.fixed_scale();
    }

    public short member_visibility(int index) throws BadKind, Bounds {
        return primitive.member_visibility(index);
    }

    public short type_modifier() throws BadKind {
        return primitive.type_modifier();
    }

    public TypeCode concrete_base_type() throws BadKind {
        return primitive.concrete_base_type();
    }
}
