/*
 * Stand-in for the maker's SAAJ library: the activation data content handler for
 * text/xml attachments. The content is a javax.xml.transform.Source; a Source or
 * a String is written back as XML text.
 */
package com.gallerel.webservices.saaj.dch;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlDCH implements DataContentHandler {

    private static final DataFlavor FLAVOR =
        new ActivationDataFlavor(StreamSource.class, "text/xml", "XML");

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { FLAVOR };
    }

    public Object getTransferData(DataFlavor flavor, DataSource ds)
        throws UnsupportedFlavorException, IOException {
        if (!flavor.getRepresentationClass().isAssignableFrom(StreamSource.class)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        return new StreamSource(ds.getInputStream());
    }

    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
        Source source;
        if (obj instanceof Source) {
            source = (Source) obj;
        } else if (obj instanceof String) {
            source = new StreamSource(new StringReader((String) obj));
        } else {
            throw new IOException("cannot write " + obj + " as " + mimeType);
        }
        try {
            TransformerFactory.newInstance().newTransformer().transform(source, new StreamResult(os));
        } catch (TransformerException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }
}
