package com.gallerel.jbus.calc;

import javax.xml.namespace.QName;

/** The fault of calc.wsdl's divide operation. */
public class DivisionFault extends Exception {

    public static final QName QNAME = new QName("http://jbus.gallerel.com/calc", "DivisionFault");

    private int dividend;

    public DivisionFault() {
    }

    public DivisionFault(int dividend) {
        this.dividend = dividend;
    }

    public int getDividend() {
        return dividend;
    }

    public void setDividend(int dividend) {
        this.dividend = dividend;
    }
}
