/*
 * Stand-in for the bus's C++ runtime: the natives of XMLUtils. A value is
 * written at the document level of a new in-memory tree (MessageTree) and the
 * tree is returned as XML text; XML text is parsed into a tree and read from
 * before its root element.
 */
package com.gallerel.jbus.util;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.ntv.Handles;
import com.gallerel.jbus.ntv.MessageTree;

import java.util.HashMap;

import org.w3c.dom.Document;

class XMLUtilsJni {

    private static Object get(long handle) {
        try {
            return Handles.get(handle);
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage());
        }
    }

    static long getNativeOutputStream() {
        return Handles.put(MessageTree.newDocument());
    }

    static long createXMLOutputStream(long nativeOutputStream) {
        return Handles.put(get(nativeOutputStream));
    }

    static long getNamespaceURIPrefixMap() {
        return Handles.put(new HashMap());
    }

    static long getNativeMessageWriter(long xmlFormatOutputStream, long nsMap) {
        return Handles.put(MessageTree.writer((Document) get(xmlFormatOutputStream)));
    }

    static String getData(long nativeOutputStream) {
        return MessageTree.toText((Document) get(nativeOutputStream));
    }

    static void cleanupWriter(long nativeOutputStream, long xmlFormatOutputStream, long nativeMessageWriter,
                              long nsMap) {
        Handles.remove(nativeOutputStream);
        Handles.remove(xmlFormatOutputStream);
        Handles.remove(nativeMessageWriter);
        Handles.remove(nsMap);
    }

    static long createXMLInputStream(String xmlInput) throws ReadException {
        return Handles.put(MessageTree.parse(xmlInput));
    }

    static long getNativeMessageReader(long xmlInputStream) {
        return Handles.put(MessageTree.reader((Document) get(xmlInputStream)));
    }

    static void cleanupReader(long xmlInputStream, long nativeMessageReader) {
        Handles.remove(xmlInputStream);
        Handles.remove(nativeMessageReader);
    }
}
