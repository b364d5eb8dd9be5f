package com.gallerel.jbus.bindings.corba.store;

/** The struct Order of shop.wsdl. */
public class Order {
    private String customer;
    private Size size;
    private Counts lines;
    private int quantity;

    public String getCustomer() { return customer; }
    public void setCustomer(String customer) { this.customer = customer; }
    public Size getSize() { return size; }
    public void setSize(Size size) { this.size = size; }
    public Counts getLines() { return lines; }
    public void setLines(Counts lines) { this.lines = lines; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
}
