/*
 * Holds one Payment choice: the card and account setters each clear the other field, so at most
 * one isSet method is true after a setter call.
 */
package com.gallerel.jbus.types.order;

import java.util.Objects;

import javax.xml.namespace.QName;

/** The choice type Payment of order.wsdl: a card or an account. */
public class Payment {
    public static final QName QNAME = new QName("http://types.jbus.gallerel.com/order", "Payment");

    private String card;
    /**
     * Boxed so that null can mark an unset account.
     */
    private Integer account;

    public String getCard() { return card; }
    public void setCard(String card) { this.card = card; this.account = null; }
    public boolean isSetCard() { return card != null; }
    /**
     * Precondition: isSetAccount() is true; otherwise account is null and unboxing throws
     * NullPointerException.
     */
    public int getAccount() { return account.intValue(); }
    public void setAccount(int account) { this.account = Integer.valueOf(account); this.card = null; }
    public boolean isSetAccount() { return account != null; }

    public boolean equals(Object o) {
        return o instanceof Payment && Objects.equals(card, ((Payment) o).card)
            && Objects.equals(account, ((Payment) o).account);
    }

    public int hashCode() { return Objects.hash(card, account); }
}
