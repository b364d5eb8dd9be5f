package com.gallerel.jbus.db.collection;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.util.XMLUtils;

import java.io.IOException;

import javax.xml.namespace.QName;

/**
 * An impl of the DataHandler that converts objects to and from XML
 *
 */
public class XMLDataHandler implements DataHandler {

    private String wsdlPath;
    private QName typeQName;
    private QName elementQName;
    private Class cls;

    /**
     * All four values go to XMLUtils unchanged on every conversion.
     */
    public XMLDataHandler(QName elemQName, QName typeQName, Class cls, String wsdlPath) {
        this.elementQName = elemQName;
        this.typeQName = typeQName;
        this.cls = cls;
        this.wsdlPath = wsdlPath;
    }


    /**
     * Convert byte[] into corresponding object representation
     *
     * @param data - byte[] of the object
     * @return the converted object
     */
    public Object dataToObject(byte[] data)
        throws IOException {
        try {
            // The bytes are decoded with the platform default charset, matching getBytes in
            // objectToData. Only the ReadException message is kept.
            return XMLUtils.fromXML(new String(data), elementQName, typeQName, cls, wsdlPath);
        } catch (ReadException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Convert an object and return corresponding byte[] representation
     *
     * @param obj - the source object
     * @return byte[] representation of the obj
     */
    public byte[] objectToData(Object obj)
        throws IOException {
        try {
            // The text is encoded with the platform default charset. A WriteException becomes an
            // IOException that carries only its message.
            return XMLUtils.toXML(elementQName, typeQName, obj, wsdlPath).getBytes();
        } catch (WriteException e) {
            throw new IOException(e.getMessage());
        }
    }
}
