/*
 * Stand-in for the bus's C++ runtime: the natives of NativeMessageReader. They
 * read the in-memory tree of MessageTree at the reader's cursor and call the
 * type handlers back with child readers, as the runtime's reader does.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.util.Utils;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.types.AllTypeHandler;
import com.gallerel.jbus.types.AnyUtils;
import com.gallerel.jbus.types.ArrayTypeHandler;
import com.gallerel.jbus.types.ChoiceTypeHandler;
import com.gallerel.jbus.types.ComplexContentTypeHandler;
import com.gallerel.jbus.types.ComplexTypeHandler;
import com.gallerel.jbus.types.ElementListHandler;
import com.gallerel.jbus.types.MimeHandler;
import com.gallerel.jbus.types.SequenceTypeListHandler;
import com.gallerel.jbus.types.SimpleTypeListHandler;
import com.gallerel.jbus.types.SubstitutionGroupHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.util.DateTimeConverter;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.util.W3CConstants;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPElement;

import org.w3c.dom.Element;

class NativeMessageReaderJni {

    interface ReadCall {
        void run(NativeMessageReader r) throws ReadException;
    }

    /** Runs call with a reader over cursor c, under a handle that lives for the call only. */
    static void withReader(MessageTree.Cursor c, boolean isAttribute, boolean isSimpleType,
                           SchemaTypeFactory factory, ReadCall call) throws ReadException {
        long handle = Handles.put(c);
        try {
            call.run(new NativeMessageReader(handle, true, isAttribute, isSimpleType, factory));
        } finally {
            Handles.remove(handle);
        }
    }

    private static SchemaTypeFactory factory(NativeMessageReader self, TypeHandler h) {
        return self != null && self.factory != null ? self.factory : h.getSchemaTypeFactory();
    }

    private static String text(long mr, boolean isAttribute, String ns, String local, boolean isSimpleType)
        throws ReadException {
        return MessageTree.readText(MessageTree.cursor(mr), isAttribute, ns, local, isSimpleType);
    }

    /** The Java value of one lexical value of a primitive PartTypes code; malformed is a ReadException. */
    static Object parse(String t, int code, Element at) throws ReadException {
        String s = t.trim();
        try {
            switch (code) {
                case 1: return Integer.valueOf(s);
                case 2: return Short.valueOf(s);
                case 3: return Long.valueOf(s);
                case 4: return Byte.valueOf(s);
                case 5: return Float.valueOf(special(s));
                case 6: return Double.valueOf(special(s));
                case 7:
                    if (!s.equals("true") && !s.equals("false") && !s.equals("1") && !s.equals("0")) {
                        throw new ReadException("Not a boolean: " + s);
                    }
                    return Boolean.valueOf(s.equals("true") || s.equals("1"));
                case 8: return new BigDecimal(s);
                case 9: return unhex(s);
                case 10: return Base64.getMimeDecoder().decode(s);
                case 11: return range(new BigInteger(s), BigInteger.ZERO, new BigInteger("18446744073709551615"));
                case 12: return Long.valueOf(((BigInteger) range(new BigInteger(s), BigInteger.ZERO,
                                                                  BigInteger.valueOf(4294967295L))).longValue());
                case 13: return Integer.valueOf(((BigInteger) range(new BigInteger(s), BigInteger.ZERO,
                                                                     BigInteger.valueOf(65535))).intValue());
                case 14: return Short.valueOf(((BigInteger) range(new BigInteger(s), BigInteger.ZERO,
                                                                   BigInteger.valueOf(255))).shortValue());
                case 16: case 43: case 45: return DateTimeConverter.calendarFromString(s, code);
                case 17: case 44: case 46: return DateTimeConverter.dateFromString(s, code);
                case 40:
                    String[] q = MessageTree.resolveQName(at, s);
                    return new javax.xml.namespace.QName(q[0], q[1]);
                case 61: return new URI(s);
                case 62: return new BigInteger(s);
                case 63: return range(new BigInteger(s), BigInteger.ONE, null);
                case 64: return range(new BigInteger(s), null, BigInteger.ZERO);
                case 65: return range(new BigInteger(s), null, BigInteger.ONE.negate());
                case 66: return range(new BigInteger(s), BigInteger.ZERO, null);
                case 73: return s.length() == 0 ? new String[0] : s.split("\\s+");
                default: return t;
            }
        } catch (ReadException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ReadException("Malformed value '" + t + "': " + ex);
        }
    }

    private static String special(String s) {
        return s.equals("INF") ? "Infinity" : s.equals("-INF") ? "-Infinity" : s;
    }

    private static Object range(BigInteger v, BigInteger min, BigInteger max) throws ReadException {
        if (min != null && v.compareTo(min) < 0 || max != null && v.compareTo(max) > 0) {
            throw new ReadException("Value out of range: " + v);
        }
        return v;
    }

    private static byte[] unhex(String s) throws ReadException {
        if (s.length() % 2 != 0) {
            throw new ReadException("Odd hexBinary length: " + s);
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new ReadException("Not hexBinary: " + s);
            }
            b[i] = (byte) (hi * 16 + lo);
        }
        return b;
    }

    /** Reads the next primitive value of a code at the cursor (QNames resolve where they stand). */
    static Object readPrimitive(MessageTree.Cursor c, boolean isAttribute, boolean isSimpleType, String ns,
                                String local, int code) throws ReadException {
        if (code == 40 && MessageTree.textElement(c, isAttribute, isSimpleType) == null && c.text == null) {
            Element e = MessageTree.take(c, ns, local);
            return parse(e.getTextContent(), code, e);
        }
        String t = MessageTree.readText(c, isAttribute, ns, local, isSimpleType);
        return parse(t, code, MessageTree.textElement(c, isAttribute, isSimpleType));
    }

    private static Object prim(long mr, boolean isAttribute, String ns, String local, boolean isSimpleType, int code)
        throws ReadException {
        return readPrimitive(MessageTree.cursor(mr), isAttribute, isSimpleType, ns, local, code);
    }

    // ---------------------------------------------------------------- primitives

    static boolean readBoolean(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                               boolean c) throws ReadException {
        return ((Boolean) prim(mr, a, ns, l, s, 7)).booleanValue();
    }

    static int readInt(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return ((Integer) prim(mr, a, ns, l, s, 1)).intValue();
    }

    static String readString(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                             boolean c) throws ReadException {
        return text(mr, a, ns, l, s);
    }

    static float readFloat(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return ((Float) prim(mr, a, ns, l, s, 5)).floatValue();
    }

    static double readDouble(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                             boolean c) throws ReadException {
        return ((Double) prim(mr, a, ns, l, s, 6)).doubleValue();
    }

    static long readLong(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return ((Long) prim(mr, a, ns, l, s, 3)).longValue();
    }

    static short readShort(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return ((Short) prim(mr, a, ns, l, s, 2)).shortValue();
    }

    static byte readByte(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return ((Byte) prim(mr, a, ns, l, s, 4)).byteValue();
    }

    static byte[] readBase64Binary(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                                   boolean c) throws ReadException {
        return (byte[]) prim(mr, a, ns, l, s, 10);
    }

    static byte[] readHexBinary(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                                boolean c) throws ReadException {
        return (byte[]) prim(mr, a, ns, l, s, 9);
    }

    static BigInteger readInteger(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                                  boolean c) throws ReadException {
        return (BigInteger) prim(mr, a, ns, l, s, 62);
    }

    static BigInteger readPositiveInteger(NativeMessageReader self, long mr, boolean a, String ns, String l,
                                          boolean s, boolean c) throws ReadException {
        return (BigInteger) prim(mr, a, ns, l, s, 63);
    }

    static BigInteger readNonPositiveInteger(NativeMessageReader self, long mr, boolean a, String ns, String l,
                                             boolean s, boolean c) throws ReadException {
        return (BigInteger) prim(mr, a, ns, l, s, 64);
    }

    static BigInteger readNegativeInteger(NativeMessageReader self, long mr, boolean a, String ns, String l,
                                          boolean s, boolean c) throws ReadException {
        return (BigInteger) prim(mr, a, ns, l, s, 65);
    }

    static BigInteger readNonNegativeInteger(NativeMessageReader self, long mr, boolean a, String ns, String l,
                                             boolean s, boolean c) throws ReadException {
        return (BigInteger) prim(mr, a, ns, l, s, 66);
    }

    static BigInteger readULong(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                                boolean c) throws ReadException {
        return (BigInteger) prim(mr, a, ns, l, s, 11);
    }

    static long readUInt(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return ((Long) prim(mr, a, ns, l, s, 12)).longValue();
    }

    static int readUShort(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return ((Integer) prim(mr, a, ns, l, s, 13)).intValue();
    }

    static short readUByte(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return ((Short) prim(mr, a, ns, l, s, 14)).shortValue();
    }

    static BigDecimal readDecimal(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                                  boolean c) throws ReadException {
        return (BigDecimal) prim(mr, a, ns, l, s, 8);
    }

    static javax.xml.namespace.QName readQName(NativeMessageReader self, long mr, boolean a, String ns, String l,
                                               boolean s, boolean c) throws ReadException {
        return (javax.xml.namespace.QName) prim(mr, a, ns, l, s, 40);
    }

    static URI readAnyURI(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return (URI) prim(mr, a, ns, l, s, 61);
    }

    static String readNormalizedString(NativeMessageReader self, long mr, boolean a, String ns, String l,
                                       boolean s, boolean c) throws ReadException {
        return text(mr, a, ns, l, s);
    }

    static String readToken(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                            boolean c) throws ReadException {
        return text(mr, a, ns, l, s).trim();
    }

    static String readLanguage(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                               boolean c) throws ReadException {
        return text(mr, a, ns, l, s).trim();
    }

    static String readNMToken(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                              boolean c) throws ReadException {
        return text(mr, a, ns, l, s).trim();
    }

    static Object readNMTokens(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                               boolean c) throws ReadException {
        return prim(mr, a, ns, l, s, 73);
    }

    static String readName(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return text(mr, a, ns, l, s).trim();
    }

    static String readNCName(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s,
                             boolean c) throws ReadException {
        return text(mr, a, ns, l, s).trim();
    }

    static String readID(NativeMessageReader self, long mr, boolean a, String ns, String l, boolean s, boolean c)
        throws ReadException {
        return text(mr, a, ns, l, s).trim();
    }

    static Object readDateTime(NativeMessageReader self, long mr, boolean a, String ns, String l,
                               boolean isCalendar, boolean s, String typeNs, String typeLocal, boolean c)
        throws ReadException {
        int code = NativeMessageWriterJni.dateCode(typeLocal);
        return prim(mr, a, ns, l, s, isCalendar ? code : code + 1);
    }

    // ---------------------------------------------------------------- structures

    static void readSimple(NativeMessageReader self, long mr, boolean isAttribute, String ns, String local,
                           Object handler, boolean c) throws ReadException {
        TypeHandler h = (TypeHandler) handler;
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        if (isAttribute) {
            withReader(cur, true, true, factory(self, h), r -> h.read(r));
        } else {
            withReader(simple(MessageTree.take(cur, ns, local)), false, true, factory(self, h), r -> h.read(r));
        }
    }

    /** A reader of the text of e. */
    private static MessageTree.Cursor simple(Element e) {
        return MessageTree.writer(e);
    }

    static void readSimpleUnion(NativeMessageReader self, long mr, boolean isAttribute, boolean simpleOnly,
                                String ns, String local, Object handler, boolean c) throws ReadException {
        TypeHandler h = (TypeHandler) handler;
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        if (isAttribute || simpleOnly && cur.element() != null || cur.text != null) {
            withReader(cur, isAttribute, true, factory(self, h), r -> h.read(r));
        } else {
            readSimple(self, mr, false, ns, local, handler, c);
        }
    }

    static void readSimpleList(NativeMessageReader self, long mr, boolean isAttribute, boolean simpleOnly,
                               String ns, String local, Object handler, boolean c) throws ReadException {
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        Element at = MessageTree.textElement(cur, isAttribute, simpleOnly);
        if (at == null && !isAttribute && cur.text == null) {
            cur = simple(at = MessageTree.take(cur, ns, local));
            simpleOnly = true;
        }
        readList(self, at, MessageTree.readText(cur, isAttribute, ns, local, simpleOnly),
                 (SimpleTypeListHandler) handler);
    }

    /** Reads the items of a list found at e. */
    private static void readList(NativeMessageReader self, Element e, String text, SimpleTypeListHandler h)
        throws ReadException {
        try {
            h.createModifiableObject();
        } catch (Exception ex) {
            throw new ReadException(ex);
        }
        String[] tokens = text.trim().length() == 0 ? new String[0] : text.trim().split("\\s+");
        for (int i = 0; i < tokens.length; i++) {
            int index = i;
            withReader(MessageTree.tokenReader(e, tokens[i]), false, true, factory(self, h), r -> h.readItem(index, r));
        }
    }

    static void readSequence(NativeMessageReader self, long mr, String ns, String local, Object handler, boolean c)
        throws ReadException {
        ComplexTypeHandler h = (ComplexTypeHandler) handler;
        Element e = MessageTree.take(MessageTree.cursor(mr), ns, local);
        withReader(MessageTree.writer(e), true, true, factory(self, h), r -> h.readAttributes(r));
        withReader(MessageTree.reader(e), false, false, factory(self, h), r -> h.read(r));
    }

    static void readAll(NativeMessageReader self, long mr, String ns, String local, Object handler, boolean c)
        throws ReadException {
        AllTypeHandler h = (AllTypeHandler) handler;
        Element e = MessageTree.take(MessageTree.cursor(mr), ns, local);
        withReader(MessageTree.writer(e), true, true, factory(self, h), r -> h.readAttributes(r));
        readAllContent(self, MessageTree.reader(e), h);
    }

    private static void readAllContent(NativeMessageReader self, MessageTree.Cursor content, AllTypeHandler h)
        throws ReadException {
        withReader(content, false, false, factory(self, h), r -> {
            List read = new ArrayList();
            while (content.next != null) {
                Element child = content.next;
                read.add(child.getLocalName());
                h.read(new QName(ns(child), child.getLocalName()), r);
                if (content.next == child) {
                    throw new ReadException("Element " + MessageTree.name(child) + " was not read");
                }
            }
            // each member of the group without minOccurs="0" must have come, itself or a substitute
            for (Iterator i = ((ComplexType) h.getSchemaType()).getKindAsContainer().getSchemaTypes(); i.hasNext();) {
                com.gallerel.webservices.wsdl.schema.Element m = (com.gallerel.webservices.wsdl.schema.Element) i.next();
                boolean found = "0".equals(m.getMinOccurs()) || read.contains(m.getQName().getLocalPart());
                for (Iterator s = m.getSubstituteElements(); !found && s.hasNext();) {
                    found = read.contains(((SchemaType) s.next()).getQName().getLocalPart());
                }
                if (!found) {
                    throw new ReadException("Element " + m.getQName() + " of the all group is missing");
                }
            }
        });
    }

    static String ns(Element e) {
        return e.getNamespaceURI() == null ? "" : e.getNamespaceURI();
    }

    static void readChoice(NativeMessageReader self, long mr, String ns, String local, Object handler, boolean c)
        throws ReadException {
        ChoiceTypeHandler h = (ChoiceTypeHandler) handler;
        Element e = MessageTree.take(MessageTree.cursor(mr), ns, local);
        withReader(MessageTree.writer(e), true, true, factory(self, h), r -> h.readAttributes(r));
        readChoiceContent(self, MessageTree.reader(e), h);
    }

    private static void readChoiceContent(NativeMessageReader self, MessageTree.Cursor content, ChoiceTypeHandler h)
        throws ReadException {
        Element first = content.next;
        withReader(content, false, false, factory(self, h), r -> {
            if (first != null) {
                h.read(new QName(ns(first), first.getLocalName()), r);
            } else {
                h.read(r);
            }
        });
    }

    static void readComplexContent(NativeMessageReader self, long mr, String ns, String local, Object handler,
                                   boolean c) throws ReadException {
        ComplexContentTypeHandler h = (ComplexContentTypeHandler) handler;
        Element e = MessageTree.take(MessageTree.cursor(mr), ns, local);
        withReader(MessageTree.writer(e), true, true, factory(self, h), r -> h.readAllAttributes(r));
        withReader(MessageTree.reader(e), false, false, factory(self, h), r -> h.read(r));
    }

    static void readSimpleContent(NativeMessageReader self, long mr, String ns, String local, Object handler,
                                  boolean c) throws ReadException {
        ComplexTypeHandler h = (ComplexTypeHandler) handler;
        Element e = MessageTree.take(MessageTree.cursor(mr), ns, local);
        withReader(MessageTree.writer(e), true, true, factory(self, h), r -> h.readAttributes(r));
        withReader(simple(e), false, true, factory(self, h), r -> h.read(r));
    }

    static void readSoapEncArray(NativeMessageReader self, long mr, String ns, String local, Object handler,
                                 boolean c) throws ReadException {
        ArrayTypeHandler h = (ArrayTypeHandler) handler;
        Element e = MessageTree.take(MessageTree.cursor(mr), ns, local);
        String arrayType = MessageTree.getAttribute(e, MessageTree.SOAPENC, "arrayType");
        if (arrayType == null || arrayType.indexOf('[') < 0) {
            throw new ReadException("No soapenc:arrayType on " + MessageTree.name(e));
        }
        String extents = arrayType.substring(arrayType.lastIndexOf('['));
        h.setExtents(extents);
        String[] dimText = extents.substring(1, extents.length() - 1).split(",");
        int[] dims = new int[dimText.length];
        for (int d = 0; d < dims.length; d++) {
            dims[d] = Integer.parseInt(dimText[d].trim());
        }
        MessageTree.Cursor content = MessageTree.reader(e);
        withReader(content, false, false, factory(self, h), r -> {
            int n = 0;
            while (content.next != null) {
                String position = MessageTree.getAttribute(content.next, MessageTree.SOAPENC, "position");
                if (position == null) {
                    int[] pos = new int[dims.length];
                    int rest = n;
                    for (int d = dims.length - 1; d >= 0; d--) {
                        pos[d] = dims[d] == 0 ? 0 : rest % dims[d];
                        rest = dims[d] == 0 ? 0 : rest / dims[d];
                    }
                    position = Arrays.toString(pos).replace(" ", "");
                }
                content.anyName = true;
                Element item = content.next;
                h.readPosition(r, position);
                content.anyName = false;
                content.next = MessageTree.nextElement(item);
                n++;
            }
        });
    }

    static void readElementList(NativeMessageReader self, long mr, String ns, String local, Object handler,
                                boolean c) throws ReadException {
        readElements(self, MessageTree.cursor(mr), (ElementListHandler) handler);
    }

    private static void readElements(NativeMessageReader self, MessageTree.Cursor cur, ElementListHandler h)
        throws ReadException {
        QName item = h.getItemName();
        int max = h.getMaxOccurs();
        withReader(cur, false, false, factory(self, h), r -> {
            int i = 0;
            while (cur.next != null && MessageTree.matches(cur.next, item.getNamespaceURI(), item.getLocalPart())
                   && (max == -1 || i < max)) {
                h.readElement(i++, r);
            }
            if (i < h.getMinOccurs()) {
                throw new ReadException("Expected at least " + h.getMinOccurs() + " elements " + item + ", found " + i);
            }
        });
    }

    static void readNillable(NativeMessageReader self, long mr, boolean isAttribute, String ns, String local,
                             Object handler, boolean c) throws ReadException {
        TypeHandler h = (TypeHandler) handler;
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        if (isAttribute) {
            if (cur.element() == null || MessageTree.getAttribute(cur.element(), ns, local) == null) {
                return;
            }
        } else if (MessageTree.takeNil(cur, ns, local)) {
            return;
        }
        withReader(cur, isAttribute, self != null && self.isSimpleType, factory(self, h), r -> h.read(h.getQName(), r));
    }

    static void readSubstitution(NativeMessageReader self, long mr, String ns, String local, Object handler,
                                 int unused, boolean c) throws ReadException {
        SubstitutionGroupHandler h = (SubstitutionGroupHandler) handler;
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        if (cur.next == null) {
            throw new ReadException("Expected an element of the substitution group of {" + ns + "}" + local);
        }
        QName name = new QName(ns(cur.next), cur.next.getLocalName());
        withReader(cur, false, false, factory(self, h), r -> h.readSubstitutableMember(0, name, r));
    }

    static void readAnyType(NativeMessageReader self, long mr, String ns, String local, Object handler, boolean c)
        throws ReadException {
        TypeHandler h = (TypeHandler) handler;
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        Element e = cur.next;
        if (e == null || !MessageTree.matches(e, ns, local)) {
            throw new ReadException("Expected element {" + ns + "}" + local);
        }
        QName type = anyTypeOf(e);
        withReader(MessageTree.oneElementReader(e), false, false, factory(self, h), r -> h.read(type, r));
        cur.next = MessageTree.nextElement(e);
    }

    /** The type an anyType value names in its xsi:type; xsd:string when it names none. */
    private static QName anyTypeOf(Element e) throws ReadException {
        String[] t = MessageTree.xsiType(e);
        return t == null ? W3CConstants.NT_SCHEMA_STRING : new QName(t[0], t[1]);
    }

    static Object readAny(NativeMessageReader self, long mr, String ns, String local, int minOccurs, int maxOccurs,
                          String processContents, String[] namespaces, String targetNamespace, boolean c)
        throws ReadException {
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        List found = new ArrayList();
        while (cur.next != null && found.size() < maxOccurs && allowed(ns(cur.next), namespaces, targetNamespace)) {
            Element e = cur.next;
            cur.next = MessageTree.nextElement(e);
            found.add(e);
        }
        if (found.size() < minOccurs && minOccurs != Integer.MAX_VALUE) {
            throw new ReadException("Expected at least " + minOccurs + " elements for xsd:any");
        }
        try {
            SOAPElement[] result = AnyUtils.createSoapElementArray(found.size());
            for (int i = 0; i < result.length; i++) {
                result[i] = AnyUtils.stringToSoapElement(MessageTree.toText((Element) found.get(i)));
            }
            return maxOccurs == 1 ? (result.length == 0 ? null : result[0]) : result;
        } catch (Exception ex) {
            throw new ReadException(ex);
        }
    }

    /** The namespace constraint of xsd:any: ##any (default), ##other, ##local, ##targetNamespace, a list. */
    static boolean allowed(String ns, String[] namespaces, String targetNamespace) {
        if (namespaces == null || namespaces.length == 0) {
            return true;
        }
        String tns = targetNamespace == null ? "" : targetNamespace;
        for (int i = 0; i < namespaces.length; i++) {
            String n = namespaces[i];
            if (n.equals("##any") || n.equals("##other") && !ns.equals(tns) && ns.length() > 0
                || n.equals("##local") && ns.length() == 0 || n.equals("##targetNamespace") && ns.equals(tns)
                || n.equals(ns)) {
                return true;
            }
        }
        return false;
    }

    static void read(NativeMessageReader self, long mr, Object handler, boolean c) throws ReadException {
        readInPlace(self, MessageTree.cursor(mr), (TypeHandler) handler);
    }

    /** The generic in-place read: the handler's content at the cursor, no element of its own. */
    static void readInPlace(NativeMessageReader self, MessageTree.Cursor cur, TypeHandler h) throws ReadException {
        SchemaTypeFactory f = factory(self, h);
        boolean isAttribute = self != null && self.isAttribute;
        boolean isSimpleType = self != null && self.isSimpleType;
        int code = h.getHandlerType().intValue();
        switch (code) {
            case 20:
                readAllContent(self, cur, (AllTypeHandler) h);
                break;
            case 22:
                readChoiceContent(self, cur, (ChoiceTypeHandler) h);
                break;
            case 31:
                readElements(self, cur, (ElementListHandler) h);
                break;
            case 80:
                SequenceTypeListHandler seqs = (SequenceTypeListHandler) h;
                withReader(cur, false, false, f, r -> {
                    int max = seqs.getMaxOccurs();
                    for (int i = 0; max == -1 || i < max; i++) {
                        Element before = cur.next;
                        if (before == null) {
                            break;
                        }
                        try {
                            seqs.readType(i, r);
                        } catch (ReadException ex) {
                            cur.next = before;
                            seqs.setSize(i);
                            break;
                        }
                        if (cur.next == before) {
                            seqs.setSize(i);
                            break;
                        }
                    }
                });
                break;
            case 68:
                readList(self, cur.element(), MessageTree.readText(cur, isAttribute, "", "", true),
                         (SimpleTypeListHandler) h);
                break;
            case 23:
            case 82:
                withReader(cur, isAttribute, true, f, r -> h.read(r));
                break;
            case 41:
                QName q = h.getQName();
                if (isAttribute ? cur.element() == null
                        || MessageTree.getAttribute(cur.element(), q.getNamespaceURI(), q.getLocalPart()) == null
                    : cur.next != null && MessageTree.isNil(cur.next)) {
                    if (!isAttribute) {
                        cur.next = MessageTree.nextElement(cur.next);
                    }
                    break;
                }
                withReader(cur, isAttribute, isSimpleType, f, r -> h.read(q, r));
                break;
            case 42:
                if (cur.next == null) {
                    throw new ReadException("Expected an element of anyType");
                }
                QName type = anyTypeOf(cur.next);
                withReader(cur, false, false, f, r -> h.read(type, r));
                break;
            case 81:
                if (cur.next == null) {
                    throw new ReadException("Expected an element of a substitution group");
                }
                QName name = new QName(ns(cur.next), cur.next.getLocalName());
                withReader(cur, false, false, f, r -> ((SubstitutionGroupHandler) h).readSubstitutableMember(0, name, r));
                break;
            case 53:
                readMime(cur, h.getQName(), (MimeHandler) h);
                break;
            default:
                if (NativeMessageWriterJni.isHandlerCode(code)) {
                    withReader(cur, isAttribute, isSimpleType, f, r -> h.read(r));
                } else {
                    QName n = h.getQName();
                    setObject(h, readPrimitive(cur, isAttribute, isSimpleType, n.getNamespaceURI(), n.getLocalPart(),
                                               code));
                }
        }
    }

    private static void setObject(TypeHandler h, Object value) throws ReadException {
        try {
            h.setObject(value);
        } catch (Exception ex) {
            throw new ReadException(ex);
        }
    }

    static QName getXSIType(NativeMessageReader self, long mr, boolean c) throws ReadException {
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        String[] t = cur.next == null ? null : MessageTree.xsiType(cur.next);
        return t == null ? Utils.EMPTY_QNAME : new QName(t[0], t[1]);
    }

    // ---------------------------------------------------------------- parts

    /**
     * One part of a message at the cursor: a handler part by its kind, a primitive one by its code
     * (a nil element is null).
     */
    static Object readPart(MessageTree.Cursor cur, QName name, int type, TypeHandler h) throws ReadException {
        String ns = name.getNamespaceURI();
        String local = name.getLocalPart();
        if (h == null) {
            if (MessageTree.takeNil(cur, ns, local)) {
                return null;
            }
            if (type == 67) {
                long handle = Handles.put(cur);
                try {
                    return readAny(null, handle, ns, local, 0, 1, null, null, null, true);
                } finally {
                    Handles.remove(handle);
                }
            }
            return readPrimitive(cur, false, false, ns, local, type);
        }
        long handle = Handles.put(cur);
        try {
            NativeMessageReader self = new NativeMessageReader(handle, true, false, false, h.getSchemaTypeFactory());
            int code = h.getHandlerType().intValue();
            if (code >= 20 && code <= 25 && code != 23 && h instanceof ComplexTypeHandler && cur.next != null) {
                String[] t = MessageTree.xsiType(cur.next);
                QName declared = h.getSchemaType().getQName();
                if (t != null && (declared == null || !new QName(t[0], t[1]).equals(declared))) {
                    // read through the handler of the derived type, a complex content one
                    ((ComplexTypeHandler) h).setXSIType(new QName(t[0], t[1]));
                    TypeHandler derived = ((ComplexTypeHandler) h).getDerivedTypeHandler();
                    readComplexContent(self, handle, ns, local, derived, true);
                    return derived.getObject();
                }
            }
            switch (code) {
                case 21: readSequence(self, handle, ns, local, h, true); break;
                case 20: readAll(self, handle, ns, local, h, true); break;
                case 22: readChoice(self, handle, ns, local, h, true); break;
                case 25: readComplexContent(self, handle, ns, local, h, true); break;
                case 24: readSimpleContent(self, handle, ns, local, h, true); break;
                case 23: readSimple(self, handle, false, ns, local, h, true); break;
                case 82: readSimpleUnion(self, handle, false, false, ns, local, h, true); break;
                case 68: readSimpleList(self, handle, false, false, ns, local, h, true); break;
                case 30: readSoapEncArray(self, handle, ns, local, h, true); break;
                case 31: readElementList(self, handle, ns, local, h, true); break;
                case 41: readNillable(self, handle, false, ns, local, h, true); break;
                case 42: readAnyType(self, handle, ns, local, h, true); break;
                case 81: readSubstitution(self, handle, ns, local, h, 0, true); break;
                case 53: readMime(cur, name, (MimeHandler) h); break;
                default:
                    if (NativeMessageWriterJni.isHandlerCode(code)) {
                        readInPlace(self, cur, h);
                    } else {
                        setObject(h, readPrimitive(cur, false, false, ns, local, code));
                    }
            }
            return h.getObject();
        } finally {
            Handles.remove(handle);
        }
    }

    /** A MIME part: the element written by NativeMessageWriterJni.writeMime. */
    static void readMime(MessageTree.Cursor cur, QName name, MimeHandler h) throws ReadException {
        Element e = MessageTree.take(cur, name.getNamespaceURI(), name.getLocalPart());
        String type = e.getAttributeNS(null, "contentType");
        if (type.length() > 0) {
            h.addHeader("Content-Type", type);
        }
        h.setAsBytes(Base64.getMimeDecoder().decode(e.getTextContent().trim()));
    }
}
