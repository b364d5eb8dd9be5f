/*
 * Holds one Order value with bean accessors and defines equality over all seven fields, with a
 * hash over two of them; _getQName hands back the fixed schema type name.
 */
package com.gallerel.jbus.types.order;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

import javax.xml.namespace.QName;

/** The schema type Order of order.wsdl, written by the naming convention. */
public class Order {
    public static final QName QNAME = new QName("http://types.jbus.gallerel.com/order", "Order");

    private String customer;
    /**
     * A primitive, so an unset quantity reads as 0 rather than null.
     */
    private int quantity;
    private Calendar shipped;
    private String[] item;
    private Payment payment;
    private Address address;
    private String id;

    public String getCustomer() { return customer; }
    public void setCustomer(String customer) { this.customer = customer; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public Calendar getShipped() { return shipped; }
    public void setShipped(Calendar shipped) { this.shipped = shipped; }
    public String[] getItem() { return item; }
    public void setItem(String[] item) { this.item = item; }
    public Payment getPayment() { return payment; }
    public void setPayment(Payment payment) { this.payment = payment; }
    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    /**
     * Returns QNAME whatever the field values are.
     */
    public QName _getQName() { return QNAME; }

    public boolean equals(Object o) {
        if (!(o instanceof Order)) {
            return false;
        }
        Order other = (Order) o;
        // shipped is compared by instant, not by Calendar.equals: two calendars in different time
        // zones naming the same millisecond match, and a null shipped matches only another null.
        // item is compared by content with Arrays.equals.
        return Objects.equals(customer, other.customer) && quantity == other.quantity
            && (shipped == null ? other.shipped == null
                : other.shipped != null && shipped.getTimeInMillis() == other.shipped.getTimeInMillis())
            && Arrays.equals(item, other.item) && Objects.equals(payment, other.payment)
            && Objects.equals(address, other.address) && Objects.equals(id, other.id);
    }

    /**
     * customer and id both take part in equals, so equal orders get equal hashes.
     */
    public int hashCode() { return Objects.hash(customer, id); }
}
