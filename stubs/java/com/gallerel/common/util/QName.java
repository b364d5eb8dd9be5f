/*
 * Stand-in for the maker's common utility library: the qualified name that the
 * schema model and the type handlers use (a namespace URI and a local part).
 */
package com.gallerel.common.util;

public class QName implements java.io.Serializable {

    private final String namespaceURI;
    private final String localPart;

    public QName(String namespaceURI, String localPart) {
        this.namespaceURI = namespaceURI == null ? "" : namespaceURI;
        this.localPart = localPart;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalPart() {
        return localPart;
    }

    public boolean equals(Object o) {
        if (!(o instanceof QName)) {
            return false;
        }
        QName q = (QName) o;
        return namespaceURI.equals(q.namespaceURI)
            && (localPart == null ? q.localPart == null : localPart.equals(q.localPart));
    }

    public int hashCode() {
        return namespaceURI.hashCode() ^ (localPart == null ? 0 : localPart.hashCode());
    }

    public String toString() {
        return namespaceURI.length() == 0 ? localPart : "{" + namespaceURI + "}" + localPart;
    }
}
