package com.gallerel.jbus.bindings.corba.store;

/** The union Pick of shop.wsdl: a text or a number. */
public class Pick {
    private String text;
    private Integer number;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; this.number = null; }
    public boolean isSetText() { return text != null; }
    public int getNumber() { return number.intValue(); }
    public void setNumber(int number) { this.number = Integer.valueOf(number); this.text = null; }
    public boolean isSetNumber() { return number != null; }
}
