/*
 * Stand-in for the bus's C++ runtime: its message buffer. A message is an
 * in-memory DOM tree; the writer and reader natives work on cursors into it,
 * each kept under a handle (Handles). A cursor is the element whose attributes,
 * text or children are being written or read, or the document level, and for a
 * reader the next unread child element. The tree is written as XML text where
 * the runtime hands out bytes or strings.
 */
package com.gallerel.jbus.ntv;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class MessageTree {

    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String SOAPENC = "http://schemas.xmlsoap.org/soap/encoding/";
    private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

    private MessageTree() {}

    /** A position in a tree: see the file comment. */
    public static final class Cursor {
        final Node parent;
        Element next;
        /** Reader of one list item: its text. Writer of list items: the items written. */
        final String text;
        final StringBuilder tokens;
        /** Reader holding one element, whatever its name. */
        boolean anyName;

        Cursor(Node parent, Element next, String text, StringBuilder tokens) {
            this.parent = parent;
            this.next = next;
            this.text = text;
            this.tokens = tokens;
        }

        Document doc() {
            return parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        }

        Element element() {
            return parent instanceof Element ? (Element) parent : null;
        }
    }

    // ---------------------------------------------------------------- documents and text

    public static Document newDocument() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().newDocument();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Parses XML text; malformed text is a ReadException. */
    public static Document parse(String xml) throws ReadException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception ex) {
            throw new ReadException(ex);
        }
    }

    /** The XML text of a document or element, without an XML declaration. */
    public static String toText(Node node) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ---------------------------------------------------------------- cursors and handles

    public static Cursor writer(Node parent) {
        return new Cursor(parent, null, null, null);
    }

    public static Cursor reader(Node parent) {
        return new Cursor(parent, firstElement(parent), null, null);
    }

    /** A reader of one list item found in the text or an attribute of e. */
    static Cursor tokenReader(Element e, String token) {
        return new Cursor(e, null, token, null);
    }

    /** A writer of list items that become the text or an attribute of e. */
    static Cursor tokenWriter(Element e) {
        return new Cursor(e, null, null, new StringBuilder());
    }

    /** A reader holding only e, which it hands out whatever name is asked for. */
    static Cursor oneElementReader(Element e) {
        Cursor c = new Cursor(e.getParentNode(), e, null, null);
        c.anyName = true;
        return c;
    }

    static Cursor cursor(long handle) {
        try {
            return (Cursor) Handles.get(handle);
        } catch (BusException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
    }

    // ---------------------------------------------------------------- elements

    static Element firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static Element nextElement(Element e) {
        for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Names match on the local part; an empty namespace asked for matches any namespace. */
    static boolean matches(Element e, String ns, String local) {
        return local.equals(e.getLocalName())
            && (ns == null || ns.length() == 0 || ns.equals(e.getNamespaceURI()));
    }

    /** Consumes the next element, which must be named {ns}local. */
    static Element take(Cursor c, String ns, String local) throws ReadException {
        Element e = c.next;
        if (e == null || !(c.anyName || matches(e, ns, local))) {
            throw new ReadException("Expected element {" + ns + "}" + local
                                    + (e == null ? ", found none" : ", found " + name(e)));
        }
        c.next = c.anyName ? null : nextElement(e);
        c.anyName = false;
        return e;
    }

    static String name(Element e) {
        return "{" + (e.getNamespaceURI() == null ? "" : e.getNamespaceURI()) + "}" + e.getLocalName();
    }

    /** Appends a new element {ns}local at a writer's position. */
    static Element append(Cursor c, String ns, String local) {
        Document doc = c.doc();
        Element e;
        if (ns == null || ns.length() == 0) {
            e = doc.createElementNS(null, local);
        } else {
            String prefix = prefix(doc, ns);
            e = doc.createElementNS(ns, prefix + ":" + local);
        }
        c.parent.appendChild(e);
        if (e.getNamespaceURI() != null) {
            declare(e, e.getPrefix(), ns);
        }
        return e;
    }

    /** The prefix this document uses for a namespace (xsi and soapenc keep theirs). */
    static String prefix(Document doc, String ns) {
        if (XSI.equals(ns)) {
            return "xsi";
        }
        if (SOAPENC.equals(ns)) {
            return "soapenc";
        }
        Map prefixes = (Map) doc.getUserData("prefixes");
        if (prefixes == null) {
            prefixes = new HashMap();
            doc.setUserData("prefixes", prefixes, null);
        }
        String p = (String) prefixes.get(ns);
        if (p == null) {
            p = "ns" + (prefixes.size() + 1);
            prefixes.put(ns, p);
        }
        return p;
    }

    /**
     * Declares prefix -> ns for e unless an xmlns attribute already does so in scope: on the root
     * element when nothing nearer binds the prefix, else on e itself.
     */
    static void declare(Element e, String prefix, String ns) {
        Element top = e;
        for (Node n = e; n instanceof Element; n = n.getParentNode()) {
            top = (Element) n;
            Attr a = top.getAttributeNodeNS(XMLNS, prefix);
            if (a != null) {
                if (!ns.equals(a.getValue())) {
                    e.setAttributeNS(XMLNS, "xmlns:" + prefix, ns);
                }
                return;
            }
        }
        top.setAttributeNS(XMLNS, "xmlns:" + prefix, ns);
    }

    static void setAttribute(Element e, String ns, String local, String value) {
        if (ns == null || ns.length() == 0) {
            e.setAttributeNS(null, local, value);
        } else {
            String prefix = prefix(e.getOwnerDocument(), ns);
            declare(e, prefix, ns);
            e.setAttributeNS(ns, prefix + ":" + local, value);
        }
    }

    static String getAttribute(Element e, String ns, String local) {
        Attr a = e.getAttributeNodeNS(ns == null || ns.length() == 0 ? null : ns, local);
        return a == null ? null : a.getValue();
    }

    /** The text of a QName value written at e, declaring its prefix there. */
    static String qnameText(Element e, String ns, String local) {
        if (ns == null || ns.length() == 0) {
            return local;
        }
        String prefix = prefix(e.getOwnerDocument(), ns);
        declare(e, prefix, ns);
        return prefix + ":" + local;
    }

    /** Resolves a QName value found at e: {namespace, local part}. */
    static String[] resolveQName(Element e, String text) throws ReadException {
        text = text.trim();
        int colon = text.indexOf(':');
        String prefix = colon < 0 ? null : text.substring(0, colon);
        String ns = e.lookupNamespaceURI(prefix);
        if (ns == null && prefix != null) {
            throw new ReadException("Undeclared prefix in QName " + text);
        }
        return new String[] {ns == null ? "" : ns, text.substring(colon + 1)};
    }

    /** The xsi:type of e as {namespace, local part}, or null. */
    static String[] xsiType(Element e) throws ReadException {
        String t = getAttribute(e, XSI, "type");
        return t == null ? null : resolveQName(e, t);
    }

    static boolean isNil(Element e) {
        String nil = getAttribute(e, XSI, "nil");
        return "true".equals(nil) || "1".equals(nil);
    }

    /** Appends a nil element {ns}local at a writer's position. */
    static void appendNil(Cursor c, String ns, String local) {
        setAttribute(append(c, ns, local), XSI, "nil", "true");
    }

    /** Consumes the next element if it is a nil {ns}local; true when it did. */
    static boolean takeNil(Cursor c, String ns, String local) throws ReadException {
        if (c.next != null && matches(c.next, ns, local) && isNil(c.next)) {
            take(c, ns, local);
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- primitive values

    /**
     * Writes one lexical value: an attribute of the current element, the text of the current
     * element, a list item, or a new child element {ns}local.
     */
    static void writeText(Cursor c, boolean isAttribute, String ns, String local, String text,
                          boolean isSimpleType) throws WriteException {
        if (c.tokens != null) {
            if (text != null) {
                c.tokens.append(c.tokens.length() == 0 ? "" : " ").append(text);
            }
            return;
        }
        if (isAttribute) {
            if (c.element() == null) {
                throw new WriteException("No element to write the attribute " + local + " on");
            }
            if (text != null) {
                setAttribute(c.element(), ns, local, text);
            }
            return;
        }
        Element e = isSimpleType && c.element() != null ? c.element() : append(c, ns, local);
        if (text != null) {
            e.appendChild(e.getOwnerDocument().createTextNode(text));
        }
    }

    /** Reads one lexical value, at the same places writeText writes it; absent is an error. */
    static String readText(Cursor c, boolean isAttribute, String ns, String local, boolean isSimpleType)
        throws ReadException {
        if (c.text != null) {
            return c.text;
        }
        if (isAttribute) {
            String v = c.element() == null ? null : getAttribute(c.element(), ns, local);
            if (v == null) {
                throw new ReadException("Missing attribute {" + ns + "}" + local);
            }
            return v;
        }
        if (isSimpleType && c.element() != null && !c.anyName) {
            return c.element().getTextContent();
        }
        return take(c, ns, local).getTextContent();
    }

    /** The element whose text a primitive value at this cursor lives in (for QName values). */
    static Element textElement(Cursor c, boolean isAttribute, boolean isSimpleType) {
        return isAttribute || isSimpleType && c.element() != null ? c.element() : null;
    }
}
