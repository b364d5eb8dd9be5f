package com.gallerel.jbus.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.types.order.Colour;
import com.gallerel.jbus.types.order.Label;
import com.gallerel.jbus.types.order.Order;
import com.gallerel.jbus.util.XMLUtils;

import javax.xml.namespace.QName;

import org.junit.Test;

/** The handler rules the XML encoding rests on, through XMLUtils. */
public class TypeHandlersTest {

    static final String WSDL = TypeHandlersTest.class.getResource("/com/gallerel/jbus/types/order.wsdl").toString();
    static final String NS = "http://types.jbus.gallerel.com/order";
    static final QName LABEL = new QName(NS, "label");
    static final QName ORDER = new QName(NS, "order");

    @Test
    public void simpleListEnumerationAndNil() throws Exception {
        Label label = new Label();
        label.setCode("L1");
        label.setTags(new int[] {1, 2, 3});
        label.setColour(Colour.GREEN);
        String xml = XMLUtils.toXML(LABEL, label, WSDL);
        assertTrue(xml, xml.indexOf(">1 2 3<") >= 0 && xml.indexOf(">green<") >= 0 && xml.indexOf("nil=\"true\"") >= 0);
        assertEquals(label, XMLUtils.fromXML(xml, LABEL, Label.class, WSDL));

        label.setNote("fragile");
        assertEquals(label, XMLUtils.fromXML(XMLUtils.toXML(LABEL, label, WSDL), LABEL, Label.class, WSDL));
    }

    @Test
    public void missingAndMalformedValuesAreRefused() throws Exception {
        Label label = new Label();
        label.setTags(new int[0]);
        label.setColour(Colour.RED);
        try {
            XMLUtils.toXML(LABEL, label, WSDL);
            fail("required attribute");
        } catch (WriteException expected) {
        }
        String xml = XMLUtils.toXML(ORDER, com.gallerel.jbus.util.XMLUtilsTest.order(), WSDL);
        String[] broken = {
            xml.replace(">3<", ">three<"),                                  // not an int
            xml.replaceAll("<ns1:item>[a-z]*</ns1:item>", ""),              // fewer items than minOccurs
            xml.replace("ns1:account>", "ns1:cash>"),                       // not a member of the choice
        };
        for (int i = 0; i < broken.length; i++) {
            try {
                XMLUtils.fromXML(broken[i], ORDER, Order.class, WSDL);
                fail(broken[i]);
            } catch (ReadException expected) {
            }
        }
    }
}
