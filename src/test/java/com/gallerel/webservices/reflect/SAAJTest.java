package com.gallerel.webservices.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallerel.jbus.types.AnyUtils;
import com.gallerel.webservices.saaj.MimeHeadersImpl;
import com.gallerel.webservices.saaj.SOAPMessageImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

/** SOAP messages and xsd:any values as the message contexts and the any handler use them. */
public class SAAJTest {

    @Test
    public void soapMessageIsParsedEditedAndWrittenBack() throws Exception {
        String xml = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Body><m:hello xmlns:m=\"urn:m\">world</m:hello></soap:Body></soap:Envelope>";
        MimeHeaders headers = new MimeHeadersImpl();
        headers.addHeader("Content-Type", "text/xml");
        SOAPMessage msg = new SOAPMessageImpl(headers,
            new ByteArrayInputStream(xml.getBytes("UTF-8")), new HashMap());
        SOAPElement hello = (SOAPElement) msg.getSOAPBody().getChildElements().next();
        assertEquals("world", hello.getValue());
        hello.setValue("bus");
        msg.saveChanges();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.writeTo(out);
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains(">bus</m:hello>"));
    }

    @Test
    public void anyValueSurvivesTextRoundTrip() throws Exception {
        String any = "<p:item xmlns:p=\"urn:p\" p:id=\"7\"><p:name>x</p:name></p:item>";
        SOAPElement e = AnyUtils.stringToSoapElement(any);
        assertEquals("item", e.getLocalName());
        assertEquals(any, AnyUtils.soapElementToString(e));
    }
}
