/*
 * Stand-in for the bus's C++ runtime: the natives of NativeMessageWriter. They
 * write into the in-memory tree of MessageTree at the writer's cursor and call
 * the type handlers back with child writers, as the runtime's writer does.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.util.Utils;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.jbus.types.AnyTypeHandler;
import com.gallerel.jbus.types.ArrayTypeHandler;
import com.gallerel.jbus.types.ComplexContentTypeHandler;
import com.gallerel.jbus.types.ComplexTypeHandler;
import com.gallerel.jbus.types.ElementListHandler;
import com.gallerel.jbus.types.MimeHandler;
import com.gallerel.jbus.types.SequenceTypeListHandler;
import com.gallerel.jbus.types.SimpleTypeListHandler;
import com.gallerel.jbus.types.TypeHandler;
import com.gallerel.jbus.util.DateTimeConverter;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Base64;

import javax.xml.soap.SOAPElement;

import org.w3c.dom.Element;

class NativeMessageWriterJni {

    interface WriteCall {
        void run(NativeMessageWriter w) throws WriteException;
    }

    /** Runs call with a writer over cursor c, under a handle that lives for the call only. */
    static void withWriter(MessageTree.Cursor c, boolean isAttribute, boolean isSimpleType,
                           SchemaTypeFactory factory, WriteCall call) throws WriteException {
        long handle = Handles.put(c);
        try {
            call.run(new NativeMessageWriter(handle, true, isAttribute, isSimpleType, factory));
        } finally {
            Handles.remove(handle);
        }
    }

    private static SchemaTypeFactory factory(NativeMessageWriter self, TypeHandler h) {
        return self != null && self.factory != null ? self.factory : h.getSchemaTypeFactory();
    }

    private static void text(long mr, boolean isAttribute, String ns, String local, String text, boolean isSimpleType)
        throws WriteException {
        MessageTree.writeText(MessageTree.cursor(mr), isAttribute, ns, local, text, isSimpleType);
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    // ---------------------------------------------------------------- primitives

    static void writeBoolean(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                             boolean value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, String.valueOf(value), isSimpleType);
    }

    static void writeInt(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local, int value,
                         boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, String.valueOf(value), isSimpleType);
    }

    static void writeString(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                            String value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value, isSimpleType);
    }

    static void writeFloat(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                           float value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, lexical(value), isSimpleType);
    }

    static void writeDouble(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                            double value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, lexical(value), isSimpleType);
    }

    static void writeLong(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                          long value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, String.valueOf(value), isSimpleType);
    }

    static void writeShort(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                           short value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, String.valueOf(value), isSimpleType);
    }

    static void writeByte(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                          byte value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, String.valueOf(value), isSimpleType);
    }

    static void writeInteger(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                             BigInteger value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, str(value), isSimpleType);
    }

    static void writePositiveInteger(NativeMessageWriter self, long mr, boolean isAttribute, String ns,
                                     String local, BigInteger value, boolean isSimpleType, boolean c)
        throws WriteException {
        text(mr, isAttribute, ns, local, str(value), isSimpleType);
    }

    static void writeNonPositiveInteger(NativeMessageWriter self, long mr, boolean isAttribute, String ns,
                                        String local, BigInteger value, boolean isSimpleType, boolean c)
        throws WriteException {
        text(mr, isAttribute, ns, local, str(value), isSimpleType);
    }

    static void writeNegativeInteger(NativeMessageWriter self, long mr, boolean isAttribute, String ns,
                                     String local, BigInteger value, boolean isSimpleType, boolean c)
        throws WriteException {
        text(mr, isAttribute, ns, local, str(value), isSimpleType);
    }

    static void writeNonNegativeInteger(NativeMessageWriter self, long mr, boolean isAttribute, String ns,
                                        String local, BigInteger value, boolean isSimpleType, boolean c)
        throws WriteException {
        text(mr, isAttribute, ns, local, str(value), isSimpleType);
    }

    static void writeULong(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                           BigInteger value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, str(value), isSimpleType);
    }

    static void writeUInt(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                          long value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, String.valueOf(value), isSimpleType);
    }

    static void writeUShort(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                            int value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, String.valueOf(value), isSimpleType);
    }

    static void writeUByte(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                           short value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, String.valueOf(value), isSimpleType);
    }

    static void writeBase64Binary(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                                  byte[] value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value == null ? null : Base64.getEncoder().encodeToString(value),
             isSimpleType);
    }

    static void writeHexBinary(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                               byte[] value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, hex(value), isSimpleType);
    }

    static void writeDecimal(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                             BigDecimal value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value == null ? null : value.toPlainString(), isSimpleType);
    }

    static void writeQName(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                           javax.xml.namespace.QName value, boolean isSimpleType, boolean c) throws WriteException {
        writeQName(MessageTree.cursor(mr), isAttribute, ns, local, value, isSimpleType);
    }

    /** A QName value: its prefix is declared on the element whose text it becomes. */
    private static void writeQName(MessageTree.Cursor cur, boolean isAttribute, String ns, String local,
                                   javax.xml.namespace.QName value, boolean isSimpleType) throws WriteException {
        if (value == null) {
            MessageTree.writeText(cur, isAttribute, ns, local, null, isSimpleType);
            return;
        }
        Element at = MessageTree.textElement(cur, isAttribute, isSimpleType);
        if (at == null) {
            at = MessageTree.append(cur, ns, local);
            at.appendChild(at.getOwnerDocument().createTextNode(
                MessageTree.qnameText(at, value.getNamespaceURI(), value.getLocalPart())));
            return;
        }
        MessageTree.writeText(cur, isAttribute, ns, local,
                              MessageTree.qnameText(at, value.getNamespaceURI(), value.getLocalPart()), isSimpleType);
    }

    static void writeAnyURI(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                            URI value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, str(value), isSimpleType);
    }

    static void writeNormalizedString(NativeMessageWriter self, long mr, boolean isAttribute, String ns,
                                      String local, String value, boolean isSimpleType, boolean c)
        throws WriteException {
        text(mr, isAttribute, ns, local, value, isSimpleType);
    }

    static void writeToken(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                           String value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value, isSimpleType);
    }

    static void writeLanguage(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                              String value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value, isSimpleType);
    }

    static void writeNMToken(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                             String value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value, isSimpleType);
    }

    static void writeNMTokens(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                              Object value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value == null ? null : String.join(" ", (String[]) value), isSimpleType);
    }

    static void writeName(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                          String value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value, isSimpleType);
    }

    static void writeNCName(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                            String value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value, isSimpleType);
    }

    static void writeID(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                        String value, boolean isSimpleType, boolean c) throws WriteException {
        text(mr, isAttribute, ns, local, value, isSimpleType);
    }

    static void writeDateTime(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                              Object value, boolean isSimpleType, String aliasNs, String aliasLocal, boolean c)
        throws WriteException {
        text(mr, isAttribute, ns, local, value == null ? null : DateTimeConverter.toString(value, dateCode(aliasLocal)),
             isSimpleType);
    }

    static int dateCode(String typeLocal) {
        return "date".equals(typeLocal) ? PartTypes.DATE.intValue()
            : "time".equals(typeLocal) ? PartTypes.TIME.intValue() : PartTypes.DATETIME.intValue();
    }

    static String lexical(double d) {
        return Double.isNaN(d) ? "NaN" : d == Double.POSITIVE_INFINITY ? "INF"
            : d == Double.NEGATIVE_INFINITY ? "-INF" : String.valueOf(d);
    }

    static String lexical(float f) {
        return Float.isNaN(f) ? "NaN" : f == Float.POSITIVE_INFINITY ? "INF"
            : f == Float.NEGATIVE_INFINITY ? "-INF" : String.valueOf(f);
    }

    static String hex(byte[] value) {
        if (value == null) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            s.append(Character.forDigit((value[i] >> 4) & 15, 16)).append(Character.forDigit(value[i] & 15, 16));
        }
        return s.toString().toUpperCase();
    }

    // ---------------------------------------------------------------- structures

    static void writeSimple(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                            Object handler, boolean c) throws WriteException {
        TypeHandler h = (TypeHandler) handler;
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        if (isAttribute) {
            withWriter(cur, true, true, factory(self, h), w -> h.write(w));
        } else {
            withWriter(MessageTree.writer(MessageTree.append(cur, ns, local)), false, true, factory(self, h),
                       w -> h.write(w));
        }
    }

    static void writeSimpleUnion(NativeMessageWriter self, long mr, boolean isAttribute, boolean isSimpleType,
                                 String ns, String local, Object handler, boolean c) throws WriteException {
        TypeHandler h = (TypeHandler) handler;
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        if (isAttribute || isSimpleType && cur.element() != null || cur.tokens != null) {
            withWriter(cur, isAttribute, true, factory(self, h), w -> h.write(w));
        } else {
            writeSimple(self, mr, false, ns, local, handler, c);
        }
    }

    static void writeSimpleList(NativeMessageWriter self, long mr, boolean isAttribute, boolean isSimpleType,
                                String ns, String local, Object handler, boolean c) throws WriteException {
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        Element at = MessageTree.textElement(cur, isAttribute, isSimpleType);
        if (at == null && !isAttribute) {
            cur = MessageTree.writer(at = MessageTree.append(cur, ns, local));
            isSimpleType = true;
        }
        MessageTree.writeText(cur, isAttribute, ns, local, listText(self, at, (SimpleTypeListHandler) handler),
                              isSimpleType);
    }

    /** The items of a simple-type list as one lexical value, separated by spaces, written at e. */
    private static String listText(NativeMessageWriter self, Element e, SimpleTypeListHandler h)
        throws WriteException {
        MessageTree.Cursor tokens = MessageTree.tokenWriter(e);
        withWriter(tokens, false, true, factory(self, h), w -> {
            for (int i = 0; i < h.getSize(); i++) {
                h.writeItem(i, w);
            }
        });
        return tokens.tokens.toString();
    }

    static void writeSequence(NativeMessageWriter self, long mr, String ns, String local, Object handler,
                              boolean c) throws WriteException {
        writeComplex(self, MessageTree.cursor(mr), ns, local, (ComplexTypeHandler) handler);
    }

    static void writeAll(NativeMessageWriter self, long mr, String ns, String local, Object handler, boolean c)
        throws WriteException {
        writeComplex(self, MessageTree.cursor(mr), ns, local, (ComplexTypeHandler) handler);
    }

    static void writeChoice(NativeMessageWriter self, long mr, String ns, String local, Object handler,
                            boolean c) throws WriteException {
        writeComplex(self, MessageTree.cursor(mr), ns, local, (ComplexTypeHandler) handler);
    }

    /** Sequence, all and choice: element, attributes, then the content or the derived content. */
    static void writeComplex(NativeMessageWriter self, MessageTree.Cursor cur, String ns, String local,
                             ComplexTypeHandler h) throws WriteException {
        Element e = MessageTree.append(cur, ns, local);
        SchemaTypeFactory f = factory(self, h);
        withWriter(MessageTree.writer(e), true, true, f, w -> h.writeAttributes(w));
        if (h.isDerivedWrite()) {
            QName t = h.getDerivedTypeHandler().getSchemaType().getQName();
            xsiType(e, t);
            withWriter(MessageTree.writer(e), false, false, f, w -> h.writeDerived(w));
        } else {
            withWriter(MessageTree.writer(e), false, false, f, w -> h.write(w));
        }
    }

    static void xsiType(Element e, QName t) {
        if (t != null && t.getLocalPart() != null && t.getLocalPart().length() > 0) {
            MessageTree.setAttribute(e, MessageTree.XSI, "type",
                                     MessageTree.qnameText(e, t.getNamespaceURI(), t.getLocalPart()));
        }
    }

    static void writeComplexContent(NativeMessageWriter self, long mr, String ns, String local, Object handler,
                                    boolean c) throws WriteException {
        writeComplexContent(self, MessageTree.cursor(mr), ns, local, (ComplexContentTypeHandler) handler);
    }

    static void writeComplexContent(NativeMessageWriter self, MessageTree.Cursor cur, String ns, String local,
                                    ComplexContentTypeHandler h) throws WriteException {
        Element e = MessageTree.append(cur, ns, local);
        SchemaTypeFactory f = factory(self, h);
        xsiType(e, h.getSchemaType().getQName());
        withWriter(MessageTree.writer(e), true, true, f, w -> h.writeAllAttributes(w));
        withWriter(MessageTree.writer(e), false, false, f, w -> h.write(w));
    }

    static void writeSimpleContent(NativeMessageWriter self, long mr, String ns, String local, Object handler,
                                   boolean c) throws WriteException {
        writeSimpleContent(self, MessageTree.cursor(mr), ns, local, (ComplexTypeHandler) handler);
    }

    static void writeSimpleContent(NativeMessageWriter self, MessageTree.Cursor cur, String ns, String local,
                                   ComplexTypeHandler h) throws WriteException {
        Element e = MessageTree.append(cur, ns, local);
        SchemaTypeFactory f = factory(self, h);
        withWriter(MessageTree.writer(e), true, true, f, w -> h.writeAttributes(w));
        withWriter(MessageTree.writer(e), false, true, f, w -> h.write(w));
    }

    static void writeSoapEncArray(NativeMessageWriter self, long mr, String ns, String local, Object handler,
                                  boolean c) throws WriteException {
        ArrayTypeHandler h = (ArrayTypeHandler) handler;
        Element e = MessageTree.append(MessageTree.cursor(mr), ns, local);
        int[] dims = new int[h.getDimensions()];
        StringBuilder extents = new StringBuilder("[");
        for (int d = 0; d < dims.length; d++) {
            dims[d] = h.getArrayLength(d);
            extents.append(d == 0 ? "" : ",").append(dims[d]);
        }
        QName item = h.getArrayTypeName();
        MessageTree.setAttribute(e, MessageTree.SOAPENC, "arrayType",
                                 MessageTree.qnameText(e, item.getNamespaceURI(), item.getLocalPart()) + extents + "]");
        withWriter(MessageTree.writer(e), false, false, factory(self, h), w -> {
            int[] pos = new int[dims.length];
            int total = 1;
            for (int d = 0; d < dims.length; d++) {
                total *= dims[d];
            }
            for (int n = 0; n < total; n++) {
                int rest = n;
                for (int d = dims.length - 1; d >= 0; d--) {
                    pos[d] = rest % dims[d];
                    rest /= dims[d];
                }
                StringBuilder p = new StringBuilder("[");
                for (int d = 0; d < pos.length; d++) {
                    p.append(d == 0 ? "" : ",").append(pos[d]);
                }
                String position = p.append("]").toString();
                if (!h.isElementEmpty(position)) {
                    h.writePosition(w, position);
                    MessageTree.setAttribute((Element) e.getLastChild(), MessageTree.SOAPENC, "position", position);
                }
            }
        });
    }

    static void writeElementList(NativeMessageWriter self, long mr, String ns, String local, Object handler,
                                 boolean c) throws WriteException {
        writeElements(self, MessageTree.cursor(mr), (ElementListHandler) handler);
    }

    private static void writeElements(NativeMessageWriter self, MessageTree.Cursor cur, ElementListHandler h)
        throws WriteException {
        withWriter(cur, false, false, factory(self, h), w -> {
            for (int i = 0; i < h.getSize(); i++) {
                h.writeElement(i, w);
            }
        });
    }

    static void writeNillable(NativeMessageWriter self, long mr, boolean isAttribute, String ns, String local,
                              Object handler, boolean writeNil, boolean c) throws WriteException {
        writeNillable(self, MessageTree.cursor(mr), isAttribute, ns, local, (TypeHandler) handler, writeNil);
    }

    private static void writeNillable(NativeMessageWriter self, MessageTree.Cursor cur, boolean isAttribute, String ns,
                                      String local, TypeHandler h, boolean writeNil) throws WriteException {
        if (writeNil) {
            if (!isAttribute) {
                MessageTree.appendNil(cur, ns, local);
            }
            return;
        }
        withWriter(cur, isAttribute, self != null && self.isSimpleType, factory(self, h),
                   w -> h.write(h.getQName(), w));
    }

    static void writeAnyType(NativeMessageWriter self, long mr, String ns, String local, Object data, boolean c)
        throws WriteException {
        AnyTypeHandler h = (AnyTypeHandler) data;
        MessageTree.Cursor cur = MessageTree.cursor(mr);
        withWriter(cur, false, false, factory(self, h), w -> h.write(new QName(ns, local), w));
        Element e = cur.parent instanceof Element ? lastElement((Element) cur.parent)
            : cur.doc().getDocumentElement();
        if (e != null) {
            xsiType(e, h.getQName());
        }
    }

    private static Element lastElement(Element parent) {
        for (org.w3c.dom.Node n = parent.getLastChild(); n != null; n = n.getPreviousSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static void writeAny(NativeMessageWriter self, long mr, String ns, String local, Object data, int minOcc,
                         int maxOcc, String processContents, String[] namespaces, String targetNamespace, boolean c)
        throws WriteException {
        writeAny(MessageTree.cursor(mr), data);
    }

    /** The elements of an xsd:any value (one SOAPElement or an array of them), copied in at the cursor. */
    private static void writeAny(MessageTree.Cursor cur, Object data) {
        Object[] items = data == null ? new Object[0] : data instanceof Object[] ? (Object[]) data : new Object[] {data};
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                cur.parent.appendChild(cur.doc().importNode((SOAPElement) items[i], true));
            }
        }
    }

    static void write(NativeMessageWriter self, long mr, Object handler, boolean c) throws WriteException {
        writeInPlace(self, MessageTree.cursor(mr), (TypeHandler) handler);
    }

    /** The generic in-place write: the handler's content at the cursor, no element of its own. */
    static void writeInPlace(NativeMessageWriter self, MessageTree.Cursor cur, TypeHandler h) throws WriteException {
        SchemaTypeFactory f = factory(self, h);
        boolean isAttribute = self != null && self.isAttribute;
        boolean isSimpleType = self != null && self.isSimpleType;
        switch (h.getHandlerType().intValue()) {
            case 31:
                writeElements(self, cur, (ElementListHandler) h);
                break;
            case 80:
                SequenceTypeListHandler seqs = (SequenceTypeListHandler) h;
                withWriter(cur, false, false, f, w -> {
                    for (int i = 0; i < seqs.getSize(); i++) {
                        seqs.writeType(i, w);
                    }
                });
                break;
            case 68:
                MessageTree.writeText(cur, isAttribute, "", "",
                                      listText(self, cur.element(), (SimpleTypeListHandler) h), true);
                break;
            case 23:
            case 82:
                withWriter(cur, isAttribute, true, f, w -> h.write(w));
                break;
            case 41:
                QName q = h.getQName();
                writeNillable(self, cur, isAttribute, q.getNamespaceURI(), q.getLocalPart(), h, valueOf(h) == null);
                break;
            case 42:
                withWriter(cur, false, false, f, w -> h.write(Utils.EMPTY_QNAME, w));
                break;
            case 53:
                writeMime(cur, h.getQName(), (MimeHandler) h);
                break;
            default:
                if (isHandlerCode(h.getHandlerType().intValue())) {
                    withWriter(cur, isAttribute, isSimpleType, f, w -> h.write(w));
                } else {
                    writePrimitive(cur, isAttribute, isSimpleType, h.getQName(), h.getHandlerType().intValue(),
                                   valueOf(h));
                }
        }
    }

    private static Object valueOf(TypeHandler h) throws WriteException {
        try {
            return h.getObject();
        } catch (Exception ex) {
            throw new WriteException(ex);
        }
    }

    static boolean isHandlerCode(int code) {
        return code >= 20 && code <= 31 || code == 41 || code == 42 || code == 52 || code == 53 || code == 68
            || code >= 80;
    }

    // ---------------------------------------------------------------- parts

    /**
     * One part of a message at the cursor: a handler part by its kind, a primitive one by its code,
     * a null value as a nil element.
     */
    static void writePart(MessageTree.Cursor cur, QName name, int type, Object value) throws WriteException {
        String ns = name.getNamespaceURI();
        String local = name.getLocalPart();
        if (value == null) {
            MessageTree.appendNil(cur, ns, local);
            return;
        }
        if (!(value instanceof TypeHandler)) {
            writePrimitive(cur, false, false, name, type, value);
            return;
        }
        TypeHandler h = (TypeHandler) value;
        long handle = Handles.put(cur);
        try {
            NativeMessageWriter self = new NativeMessageWriter(handle, true, false, false, h.getSchemaTypeFactory());
            switch (h.getHandlerType().intValue()) {
                case 20:
                case 21:
                case 22:
                    writeComplex(self, cur, ns, local, (ComplexTypeHandler) h);
                    break;
                case 25:
                    writeComplexContent(self, cur, ns, local, (ComplexContentTypeHandler) h);
                    break;
                case 24:
                    writeSimpleContent(self, cur, ns, local, (ComplexTypeHandler) h);
                    break;
                case 23:
                    writeSimple(self, handle, false, ns, local, h, true);
                    break;
                case 82:
                    writeSimpleUnion(self, handle, false, false, ns, local, h, true);
                    break;
                case 68:
                    writeSimpleList(self, handle, false, false, ns, local, h, true);
                    break;
                case 30:
                    writeSoapEncArray(self, handle, ns, local, h, true);
                    break;
                case 31:
                    writeElementList(self, handle, ns, local, h, true);
                    break;
                case 41:
                    writeNillable(self, handle, false, ns, local, h, valueOf(h) == null, true);
                    break;
                case 42:
                    writeAnyType(self, handle, ns, local, h, true);
                    break;
                case 53:
                    writeMime(cur, name, (MimeHandler) h);
                    break;
                default:
                    if (isHandlerCode(h.getHandlerType().intValue())) {
                        writeInPlace(self, cur, h);
                    } else {
                        writePrimitive(cur, false, false, name, h.getHandlerType().intValue(), valueOf(h));
                    }
            }
        } finally {
            Handles.remove(handle);
        }
    }

    /** A MIME part: an element with its content type and its bytes in base64. */
    static void writeMime(MessageTree.Cursor cur, QName name, MimeHandler h) throws WriteException {
        byte[] bytes = h.getAsBytes();
        Element e = MessageTree.append(cur, name.getNamespaceURI(), name.getLocalPart());
        e.setAttributeNS(null, "contentType", h.getContentType(true));
        e.appendChild(e.getOwnerDocument().createTextNode(Base64.getEncoder().encodeToString(bytes)));
    }

    /** A primitive value by its PartTypes code. */
    static void writePrimitive(MessageTree.Cursor cur, boolean isAttribute, boolean isSimpleType, QName name,
                               int code, Object v) throws WriteException {
        String ns = name.getNamespaceURI();
        String local = name.getLocalPart();
        String text;
        switch (code) {
            case 5:
                text = v == null ? null : lexical(((Float) v).floatValue());
                break;
            case 6:
                text = v == null ? null : lexical(((Double) v).doubleValue());
                break;
            case 8:
                text = v == null ? null : ((BigDecimal) v).toPlainString();
                break;
            case 9:
                text = hex((byte[]) v);
                break;
            case 10:
                text = v == null ? null : Base64.getEncoder().encodeToString((byte[]) v);
                break;
            case 16:
            case 17:
            case 43:
            case 44:
            case 45:
            case 46:
                text = v == null ? null : DateTimeConverter.toString(v, code);
                break;
            case 40:
                writeQName(cur, isAttribute, ns, local, (javax.xml.namespace.QName) v, isSimpleType);
                return;
            case 67:
                writeAny(cur, v);
                return;
            case 73:
                text = v == null ? null : String.join(" ", (String[]) v);
                break;
            default:
                text = str(v);
        }
        MessageTree.writeText(cur, isAttribute, ns, local, text, isSimpleType);
    }
}
