package com.gallerel.jbus.bindings.corba.store;

/** The union Pick of shop.wsdl: a text, a number, a size or an order. */
public class Pick {
    private String text;
    private Integer number;
    private Size size;
    private Order order;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; this.number = null; }
    public boolean isSetText() { return text != null; }
    public int getNumber() { return number.intValue(); }
    public void setNumber(int number) { this.number = Integer.valueOf(number); this.text = null; }
    public boolean isSetNumber() { return number != null; }
    public Size getSize() { return size; }
    public void setSize(Size size) { this.size = size; }
    public boolean isSetSize() { return size != null; }
    public Order getOrder() { return order; }
    public void setOrder(Order order) { this.order = order; }
    public boolean isSetOrder() { return order != null; }
}
