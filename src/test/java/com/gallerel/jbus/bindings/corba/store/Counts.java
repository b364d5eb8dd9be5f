package com.gallerel.jbus.bindings.corba.store;

/** The sequence Counts of shop.wsdl. */
public class Counts {
    private int[] item;

    public int[] getItem() { return item; }
    public void setItem(int[] item) { this.item = item; }
}
