package com.gallerel.jbus.bindings.corba.store;

import java.math.BigDecimal;

import javax.xml.rpc.holders.ByteArrayHolder;
import javax.xml.rpc.holders.ByteHolder;
import javax.xml.rpc.holders.CalendarHolder;
import javax.xml.rpc.holders.StringHolder;

/**
 * Shop servant for the tests: reorder multiplies the order by the summed counts, LARGE above two
 * pieces, with the order's lines reversed, and refuses no counts; choose turns a text into its length and a number into the note
 * repeated, a size into an order of it for the note with the note's length as quantity, and an order into its size, LARGE
 * above two; total is the unit price, three times for LARGE; label numbers the
 * text and answers its new length; stamp answers its unsigned numbers as text and hands back the rest.
 */
public class ShopImpl implements Shop {

    public Order reorder(Order order, Counts counts) throws Refused {
        int[] items = counts.getItem();
        if (items == null || items.length == 0) {
            throw new Refused("nothing to order for " + order.getCustomer());
        }
        int pieces = 0;
        for (int i = 0; i < items.length; i++) {
            pieces += items[i];
        }
        Order result = new Order();
        result.setCustomer(order.getCustomer() + " x" + pieces);
        result.setSize(pieces > 2 ? Size.LARGE : order.getSize());
        result.setQuantity(order.getQuantity() * pieces);
        int[] lines = order.getLines().getItem();
        int[] reversed = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            reversed[i] = lines[lines.length - 1 - i];
        }
        result.setLines(new Counts());
        result.getLines().setItem(reversed);
        return result;
    }

    public Pick choose(Pick pick, String note) {
        Pick result = new Pick();
        if (pick.isSetText()) {
            result.setNumber(pick.getText().length() + note.length());
        } else if (pick.isSetSize()) {
            Order order = new Order();
            order.setCustomer(note);
            order.setSize(pick.getSize());
            order.setLines(new Counts());
            order.getLines().setItem(new int[0]);
            order.setQuantity(note.length());
            result.setOrder(order);
        } else if (pick.isSetOrder()) {
            result.setSize(pick.getOrder().getQuantity() > 2 ? Size.LARGE : pick.getOrder().getSize());
        } else {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < pick.getNumber(); i++) {
                text.append(note);
            }
            result.setText(text.toString());
        }
        return result;
    }

    public BigDecimal total(BigDecimal unit, Size size) {
        return size == Size.LARGE ? unit.multiply(BigDecimal.valueOf(3)) : unit;
    }

    public int label(int number, StringHolder text) {
        text.value = text.value + "#" + number;
        return text.value.length();
    }

    public String stamp(CalendarHolder at, long count, int width, short shade, ByteHolder mark, ByteArrayHolder data) {
        return count + " " + width + " " + shade;
    }
}
