/*
 * Converts between XML text and SAAJ SOAPElement trees in both directions through SAAJUtils, and
 * allocates empty SOAPElement arrays.
 */
package com.gallerel.jbus.types;

import com.gallerel.webservices.saaj.util.SAAJUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AnyUtils {

    public static SOAPElement stringToSoapElement(String any) 
                                          throws IOException, 
                                                 SAXException, 
                                                 SOAPException {
        // A new SOAPFactory is obtained on every call, and the whole string is parsed as a single
        // element.
        SOAPFactory factory = SOAPFactory.newInstance();
        InputSource source = new InputSource(new StringReader(any));
        return SAAJUtils.parseSOAPElement(factory, source);
    }
    
    public static String soapElementToString(SOAPElement any) throws IOException {
        // The one-argument form leaves out the XML declaration.
        return soapElementToString(any, true);
    }
       
    public static String soapElementToString(SOAPElement any, boolean omitXMLDecl) 
                                                                throws IOException {
        StringWriter string = new StringWriter();
        SAAJUtils.writeSOAPElement(any, string, omitXMLDecl);
        return string.toString();
    }
    
     public static SOAPElement[] createSoapElementArray(int length)
            throws Exception {
         // Every slot starts as null, and a negative length throws NegativeArraySizeException.
         return new SOAPElement[length];
     }     
}
