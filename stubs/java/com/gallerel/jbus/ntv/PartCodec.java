/*
 * Stand-in for the bus's C++ runtime: the binding's part-level marshalling.
 * It writes the parts of one message into a body element of the in-memory tree
 * (MessageTree) and reads them back, as NativeServerOperation.read/write and the
 * client invoke need it, with the same rules as the writer and reader natives.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.types.TypeHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Part-level marshalling for the runtime stand-in. All methods are static and thread-safe (each
 * call works on the tree it is given).
 * <ul>
 * <li>{@link #newBody(String, String)} makes an empty body element {ns}local in a new document;
 * {@link #toText(Element)} and {@link #fromText(String)} turn a body (or any element) into XML
 * text and back, for transports.</li>
 * <li>{@link #writeParts} appends the parts to a body: inside a new child element
 * <code>wrapper</code> when it is not null, then one part per name, in order. <code>values[i]</code>
 * is the part's <code>TypeHandler</code> (already given its value by <code>setObject</code>) for a
 * handler part, whose element is written by the structured-writer rule of its
 * <code>getHandlerType()</code> (a sequence part is element + attributes + content, an element
 * list writes its items, ...); otherwise it is the Java value of a primitive part, written by its
 * <code>PartTypes</code> code <code>types[i]</code>; a null value is a nil element and reads back as null. A MIME
 * part (53, a <code>MimeHandler</code>) is an element carrying its content type and its bytes.</li>
 * <li>{@link #readParts} reads the same shape back from a body: <code>handlers[i]</code> is the
 * part's <code>TypeHandler</code> for handler parts (it is filled and its <code>getObject()</code>
 * returned; an <code>xsi:type</code> naming a derived type is honoured) and null for primitive
 * parts (read by code). A missing or misnamed part is a <code>ReadException</code>.</li>
 * <li>{@link #writeFault} writes a fault detail into an element through an
 * <code>ExceptionHandler</code> (<code>h.write(writer)</code>); {@link #readFault} reads it back
 * (<code>h.read(reader)</code>) and returns <code>h.getObject()</code>, the exception.</li>
 * </ul>
 */
public final class PartCodec {

    private PartCodec() {}

    /** A new, empty body element {ns}local, the root of a new document. */
    public static Element newBody(String ns, String local) {
        Document doc = MessageTree.newDocument();
        return MessageTree.append(MessageTree.writer(doc), ns, local);
    }

    /** XML text of an element (no XML declaration). */
    public static String toText(Element element) {
        return MessageTree.toText(element);
    }

    /** The root element of XML text; malformed text is a ReadException. */
    public static Element fromText(String xml) throws ReadException {
        return MessageTree.parse(xml).getDocumentElement();
    }

    public static void writeParts(Element body, QName wrapper, QName[] names, int[] types, Object[] values)
        throws WriteException {
        MessageTree.Cursor c = MessageTree.writer(body);
        if (wrapper != null) {
            c = MessageTree.writer(MessageTree.append(c, wrapper.getNamespaceURI(), wrapper.getLocalPart()));
        }
        for (int i = 0; i < names.length; i++) {
            NativeMessageWriterJni.writePart(c, names[i], types[i], values[i]);
        }
    }

    public static Object[] readParts(Element body, QName wrapper, QName[] names, int[] types, Object[] handlers)
        throws ReadException {
        MessageTree.Cursor c = MessageTree.reader(body);
        if (wrapper != null) {
            c = MessageTree.reader(MessageTree.take(c, wrapper.getNamespaceURI(), wrapper.getLocalPart()));
        }
        Object[] result = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = NativeMessageReaderJni.readPart(c, names[i], types[i], (TypeHandler) handlers[i]);
        }
        return result;
    }

    public static void writeFault(Element detail, TypeHandler h) throws WriteException {
        NativeMessageWriterJni.withWriter(MessageTree.writer(detail), false, false, h.getSchemaTypeFactory(),
                                          w -> h.write(w));
    }

    public static Object readFault(Element detail, TypeHandler h) throws ReadException {
        NativeMessageReaderJni.withReader(MessageTree.reader(detail), false, false, h.getSchemaTypeFactory(),
                                          r -> h.read(r));
        return h.getObject();
    }
}
