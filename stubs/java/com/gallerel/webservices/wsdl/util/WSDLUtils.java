/*
 * Stand-in for the maker's WSDL and schema model library: helpers over the WSDL model.
 */
package com.gallerel.webservices.wsdl.util;

import com.gallerel.webservices.wsdl.service.ExtensorNode;
import com.gallerel.webservices.wsdl.service.MessageNode;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WSDLUtils {
    /** Reads the XML document at url, namespace aware. */
    public static Document parse(URL url) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        InputStream in = url.openStream();
        try {
            return factory.newDocumentBuilder().parse(in, url.toString());
        } finally {
            in.close();
        }
    }

    /**
     * The MIME type that the binding's mime:multipartRelated gives the part of that name
     * (the type of its first mime:content), or null when the part is no MIME part.
     */
    public static String getMimeType(String partName, MessageNode message) {
        if (message == null) {
            return null;
        }
        for (Iterator i = message.getExtensors(); i.hasNext();) {
            ExtensorNode ext = (ExtensorNode) i.next();
            if (!WSDLConstants.NE_MIME_MULTIPART.equals(ext.getQName())) {
                continue;
            }
            for (Node p = ext.getElement().getFirstChild(); p != null; p = p.getNextSibling()) {
                if (!isMime(p, "part")) {
                    continue;
                }
                for (Node c = p.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (isMime(c, "content") && partName.equals(((Element) c).getAttribute("part"))) {
                        return ((Element) c).getAttribute("type");
                    }
                }
            }
        }
        return null;
    }

    private static boolean isMime(Node n, String localName) {
        return n.getNodeType() == Node.ELEMENT_NODE && WSDLConstants.NS_URI_MIME.equals(n.getNamespaceURI())
            && localName.equals(n.getLocalName());
    }
}
