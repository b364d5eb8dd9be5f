package com.gallerel.webservices.reflect;

import javax.xml.namespace.QName;

/** The exception class of the BadAmountFault type of bank.wsdl. */
public class BadAmountFault extends Exception {
    public static final QName QNAME = new QName("http://gallerel.com/webservices/reflect", "BadAmountFault");
    private String reason;

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
}
