package com.gallerel.jbus.bindings.corba.store;

/** The struct Order of shop.wsdl. */
public class Order {
    private String customer;
    private Size size;
    private int quantity;

    public String getCustomer() { return customer; }
    public void setCustomer(String customer) { this.customer = customer; }
    public Size getSize() { return size; }
    public void setSize(Size size) { this.size = size; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
}
