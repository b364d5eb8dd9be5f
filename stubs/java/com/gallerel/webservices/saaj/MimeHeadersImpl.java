/*
 * Stand-in for the maker's SAAJ library: the MIME headers of a SOAP message.
 * javax.xml.soap.MimeHeaders already does the work.
 */
package com.gallerel.webservices.saaj;

import javax.xml.soap.MimeHeaders;

public class MimeHeadersImpl extends MimeHeaders {

    public MimeHeadersImpl() {
        super();
    }
}
