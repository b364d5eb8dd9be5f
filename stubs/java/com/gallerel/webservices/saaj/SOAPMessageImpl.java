/*
 * Stand-in for the maker's SAAJ library: a SOAP 1.1 message parsed from a stream
 * by the SAAJ reference implementation (saaj-impl). The map holds message
 * properties (SOAPMessage.setProperty names) applied after parsing.
 */
package com.gallerel.webservices.saaj;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

import com.sun.xml.messaging.saaj.soap.ver1_1.Message1_1Impl;

public class SOAPMessageImpl extends Message1_1Impl {

    public SOAPMessageImpl(MimeHeaders headers, InputStream in, Map properties)
        throws SOAPException, IOException {
        super(headers, in);
        for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            setProperty((String) e.getKey(), e.getValue());
        }
    }
}
