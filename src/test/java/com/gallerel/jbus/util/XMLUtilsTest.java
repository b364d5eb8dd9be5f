/*
 * Round-trips values through XMLUtils and checks refusals. A sample Order is written and read back
 * against order.wsdl, and a service Reference is written and read back. An unknown element or a
 * null object must be refused with the expected WriteException message.
 */
package com.gallerel.jbus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.types.order.Order;
import com.gallerel.jbus.types.order.Payment;
import com.gallerel.jbus.types.order.UkAddress;
import com.gallerel.schemas.references.Reference;
import com.gallerel.schemas.references.ReferencePort;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.junit.Test;

public class XMLUtilsTest {

    /**
     * Resolved from the classpath; if the resource is absent, getResource returns null and class
     * initialization fails.
     */
    static final String WSDL = XMLUtilsTest.class.getResource("/com/gallerel/jbus/types/order.wsdl").toString();
    static final String NS = "http://types.jbus.gallerel.com/order";

    public static Order order() {
        Order order = new Order();
        order.setId("o-17");
        order.setCustomer("Ada");
        order.setQuantity(3);
        Calendar shipped = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // clear() zeroes the milliseconds and the other fields, so the instant is a whole second
        // and the written time text and the read-back instant match exactly.
        shipped.clear();
        shipped.set(2024, Calendar.MARCH, 5, 7, 8, 9);
        order.setShipped(shipped);
        order.setItem(new String[] {"tea", "milk"});
        Payment payment = new Payment();
        payment.setAccount(42);
        order.setPayment(payment);
        // A UkAddress in the Address field makes the written XML name the derived type, which the
        // test checks for.
        UkAddress address = new UkAddress();
        address.setCity("Leeds");
        address.setPostcode("LS1");
        order.setAddress(address);
        return order;
    }

    @Test
    public void objectSurvivesXMLText() throws Exception {
        Order order = order();
        String xml = XMLUtils.toXML(new QName(NS, "order"), order, WSDL);
        // Numbers are searched with their > and < delimiters so that, for example, a 3 inside the
        // timestamp cannot satisfy the quantity check.
        String[] values = {"o-17", "Ada", ">3<", "2024-03-05T07:08:09", ">tea<", ">milk<", ">42<", "Leeds", "LS1",
                           "UkAddress"};
        for (int i = 0; i < values.length; i++) {
            assertTrue(values[i] + " in " + xml, xml.indexOf(values[i]) >= 0);
        }
        assertEquals(order, XMLUtils.fromXML(xml, new QName(NS, "order"), Order.class, WSDL));

        order.setShipped(null);
        // With shipped null, the order is written without an element name and read back with a
        // null element and the type name Order.QNAME.
        assertEquals(order, XMLUtils.fromXML(XMLUtils.toXML(order, WSDL), null, Order.QNAME, Order.class, WSDL));
    }

    @Test
    public void referenceSurvivesXMLText() throws Exception {
        Reference ref = new Reference();
        ref.setService(new QName("urn:svc", "Hello"));
        ref.setWsdlLocation("file:hello.wsdl");
        ReferencePort port = new ReferencePort();
        port.setName("HelloPort");
        port.setBinding(new QName("urn:svc", "HelloBinding"));
        ref.setPort(new ReferencePort[] {port});

        Reference back = (Reference) XMLUtils.referenceFromXML(XMLUtils.referenceToXML(ref));
        // Fields are compared one by one rather than through equals on Reference.
        assertEquals(ref.getService(), back.getService());
        assertEquals("file:hello.wsdl", back.getWsdlLocation());
        assertEquals(1, back.getPort().length);
        assertEquals("HelloPort", back.getPort()[0].getName());
        assertEquals(port.getBinding(), back.getPort()[0].getBinding());
    }

    @Test
    public void unknownElementAndNullObjectAreRefused() throws Exception {
        QName unknown = new QName(NS, "nothing");
        try {
            XMLUtils.toXML(unknown, order(), WSDL);
            fail();
        } catch (WriteException ex) {
            // The expected text is formatted with the common QName, whose toString gives
            // {namespace}localPart.
            assertEquals(UtilMessages.ELEMENT_NOT_FOUND.getLocalMessage(
                new Object[] {new com.gallerel.common.util.QName(NS, "nothing")}), ex.getMessage());
        }
        try {
            XMLUtils.toXML(new QName(NS, "order"), null, WSDL);
            fail();
        } catch (WriteException ex) {
            assertEquals(UtilMessages.NULL_OBJECT_WRITE.getLocalMessage(), ex.getMessage());
        }
    }
}
