package com.gallerel.jbus.bindings.corba.store;

import javax.xml.namespace.QName;

/** The exception Refused of shop.wsdl. */
public class Refused extends Exception {
    public static final QName QNAME = new QName("http://jbus.gallerel.com/bindings/corba/store", "Refused");

    private String reason;

    public Refused() {
    }

    public Refused(String reason) {
        super(reason);
        this.reason = reason;
    }

    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
}
