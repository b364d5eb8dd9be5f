/*
 * Holds one Label value and defines its equality, in which tags, colour, note and code all take
 * part.
 */
package com.gallerel.jbus.types.order;

import java.util.Arrays;
import java.util.Objects;

import javax.xml.namespace.QName;

/** The schema type Label of order.wsdl: a list, an enumeration, a nillable element, an attribute. */
public class Label {
    public static final QName QNAME = new QName("http://types.jbus.gallerel.com/order", "Label");

    private int[] tags;
    private Colour colour;
    private String note;
    private String code;

    public int[] getTags() { return tags; }
    public void setTags(int[] tags) { this.tags = tags; }
    public Colour getColour() { return colour; }
    public void setColour(Colour colour) { this.colour = colour; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public boolean equals(Object o) {
        if (!(o instanceof Label)) {
            return false;
        }
        Label other = (Label) o;
        // tags is compared element by element, so two distinct arrays holding the same ints match;
        // colour is compared with ==.
        return Arrays.equals(tags, other.tags) && colour == other.colour && Objects.equals(note, other.note)
            && Objects.equals(code, other.code);
    }

    /**
     * Hashes only code and note; since both are part of equals, equal labels still hash alike.
     */
    public int hashCode() { return Objects.hash(code, note); }
}
