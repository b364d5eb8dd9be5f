/*
 * Stand-in for the maker's SAAJ library: turns XML text into a SOAPElement and
 * back, for xsd:any values.
 */
package com.gallerel.webservices.saaj.util;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SAAJUtils {

    public static SOAPElement parseSOAPElement(SOAPFactory factory, InputSource source)
        throws IOException, SAXException, SOAPException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            return factory.createElement(db.parse(source).getDocumentElement());
        } catch (ParserConfigurationException e) {
            throw new SOAPException(e);
        }
    }

    public static void writeSOAPElement(SOAPElement element, Writer out, boolean omitXMLDecl)
        throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXMLDecl ? "yes" : "no");
            t.transform(new DOMSource(element), new StreamResult(out));
        } catch (TransformerException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }
}
