/*
 * Round-trips order.wsdl types through XMLUtils.toXML and fromXML and checks which schema
 * constructs the reader accepts or refuses: all groups, unions, simple content, substitution
 * groups, xsd:any, SOAP-encoded arrays, lists, enumerations, nil and MIME parts. Many tests write
 * a valid document, then edit its text with replace or replaceAll to make an invalid one and
 * expect ReadException, so they depend on the writer's ns1 prefix and exact layout. One bus serves
 * the whole class, started with a type factory for the order namespace that maps the address
 * elements to Java classes.
 */
package com.gallerel.jbus.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.runtime.UnknownElementException;
import com.gallerel.jbus.types.order.Address;
import com.gallerel.jbus.types.order.Colour;
import com.gallerel.jbus.types.order.Crate;
import com.gallerel.jbus.types.order.Label;
import com.gallerel.jbus.types.order.Order;
import com.gallerel.jbus.types.order.Parcel;
import com.gallerel.jbus.types.order.Size;
import com.gallerel.jbus.types.order.UkAddress;
import com.gallerel.jbus.types.order.Weight;
import com.gallerel.jbus.util.XMLUtils;
import com.gallerel.webservices.reflect.types.TypeFactory;

import java.math.BigDecimal;
import java.util.Arrays;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The handler rules the XML encoding rests on, through XMLUtils. */
public class TypeHandlersTest {

    /**
     * Absolute resource path, passed as a URL string wherever XMLUtils takes the WSDL location.
     */
    static final String WSDL = TypeHandlersTest.class.getResource("/com/gallerel/jbus/types/order.wsdl").toString();
    static final String NS = "http://types.jbus.gallerel.com/order";
    static final QName LABEL = new QName(NS, "label");
    static final QName ORDER = new QName(NS, "order");
    static final QName PARCEL = new QName(NS, "parcel");
    static final QName CRATE = new QName(NS, "crate");
    static final QName ITEMS = new QName(NS, "items");
    static final QName BOX = new QName(NS, "box");

    /**
     * Static because it is started once in startBus and shared by every test.
     */
    static NativeBus bus;

    /** Substitutes are read as the classes a type factory on the bus gives for their elements. */
    @BeforeClass
    public static void startBus() throws Exception {
        bus = NativeBus.initialize(new String[0], null);
        bus.registerTypeFactory(new TypeFactory() {
            public Class getJavaException(QName name) { return null; }
            public Class getJavaType(QName name) { return null; }
            // Matches on local name only: ukAddress gives UkAddress, address gives Address, any
            // other element null; the other lookups always return null.
            public Class getJavaTypeForElement(QName name) {
                return name.getLocalPart().equals("ukAddress") ? UkAddress.class
                    : name.getLocalPart().equals("address") ? Address.class : null;
            }
            public QName getSchemaType(Class c) { return null; }
            public String[] getSupportedNamespaces() { return new String[] {NS}; }
            public String getTypeResourceLocation() { return null; }
        });
    }

    @AfterClass
    public static void stopBus() throws Exception {
        bus.shutdown(true);
    }

    /**
     * A valid parcel: size holds the int 7, weight is 2.5 with unit kg, colour stays unset.
     */
    static Parcel parcel() {
        Size size = new Size();
        size.set_int(7);
        Weight weight = new Weight();
        weight.set_value(new BigDecimal("2.5"));
        weight.setUnit("kg");
        Parcel parcel = new Parcel();
        parcel.setSize(size);
        parcel.setWeight(weight);
        return parcel;
    }

    static Parcel parcel(String xml) throws Exception {
        return (Parcel) XMLUtils.fromXML(xml, PARCEL, Parcel.class, WSDL);
    }

    static Crate crate(String xml) throws Exception {
        return (Crate) XMLUtils.fromXML(xml, CRATE, Crate.class, WSDL);
    }

    static Crate box(String xml) throws Exception {
        return (Crate) XMLUtils.fromXML(xml, BOX, Crate.class, WSDL);
    }

    @Test
    public void allGroupTakesItsMembersInAnyOrder() throws Exception {
        Parcel parcel = parcel();
        String xml = XMLUtils.toXML(PARCEL, parcel, WSDL);
        assertEquals(parcel, parcel(xml));
        // Cuts out the whole size element including its 11-character end tag "</ns1:size>", so it
        // can be moved after weight or dropped.
        String size = xml.substring(xml.indexOf("<ns1:size"), xml.indexOf("</ns1:size>") + 11);
        assertEquals(parcel, parcel(xml.replace(size, "").replace("</ns1:weight>", "</ns1:weight>" + size)));
        // Renaming size to girth or dropping it must each fail: any order is allowed, but not a
        // missing or unknown member.
        String[] broken = {xml.replace("ns1:size>", "ns1:girth>"), xml.replace(size, "")};
        for (int i = 0; i < broken.length; i++) {
            try {
                parcel(broken[i]);
                fail(broken[i]);
            } catch (ReadException expected) {
            }
        }
    }

    @Test
    public void allGroupReadsASubstituteAsItselfAndRefusesOtherNames() throws Exception {
        Address address = new Address();
        address.setCity("Hull");
        Crate box = new Crate();
        box.setAddress(address);
        // With only address set, the box reads back with an equal address.
        assertEquals(address, box(XMLUtils.toXML(BOX, box, WSDL)).getAddress());
        UkAddress uk = new UkAddress();
        uk.setCity("York");
        uk.setPostcode("YO1");
        box.setUkAddress(uk);
        String xml = XMLUtils.toXML(BOX, box, WSDL);
        // With ukAddress set as well, it reads back as a UkAddress equal to the one written.
        assertEquals(uk, box(xml).getUkAddress());
        try {
            // euAddress is no name the factory maps; here the expected exception is
            // UnknownElementException.
            box(xml.replace("ns1:ukAddress", "ns1:euAddress"));
            fail("not a member");
        } catch (UnknownElementException expected) {
        }
    }

    @Test
    public void unionTakesTheFirstMemberThatFits() throws Exception {
        Parcel parcel = parcel();
        String xml = XMLUtils.toXML(PARCEL, parcel, WSDL);
        // The int member is written as the bare text 7.
        assertTrue(xml, xml.indexOf(">7<") >= 0);
        parcel.getSize().setColour(Colour.GREEN);
        // With colour set as well, the parcel still reads back equal.
        assertEquals(parcel, parcel(XMLUtils.toXML(PARCEL, parcel, WSDL)));
        try {
            // huge is neither an int nor one of the colour values red and green, so no member
            // takes it.
            parcel(xml.replace(">7<", ">huge<"));
            fail("no member takes huge");
        } catch (ReadException expected) {
        }
        // A fresh Size has no member set, so writing must fail.
        parcel.setSize(new Size());
        try {
            XMLUtils.toXML(PARCEL, parcel, WSDL);
            fail("no member set");
        } catch (WriteException expected) {
        }
    }

    @Test
    public void simpleContentIsAValueWithAttributes() throws Exception {
        Parcel parcel = parcel();
        String xml = XMLUtils.toXML(PARCEL, parcel, WSDL);
        // The value is element text and unit is an attribute on the same element.
        assertTrue(xml, xml.indexOf("unit=\"kg\">2.5<") >= 0);
        assertEquals(parcel.getWeight(), parcel(xml).getWeight());
    }

    @Test
    public void substitutionGroupMemberIsReadAsItsOwnClass() throws Exception {
        UkAddress uk = new UkAddress();
        uk.setCity("York");
        uk.setPostcode("YO1");
        Crate crate = new Crate();
        crate.setUkAddress(uk);
        // A foreign-namespace element fills the wildcard so the crate is complete.
        crate.set_any(new SOAPElement[] {AnyUtils.stringToSoapElement("<x:note xmlns:x=\"urn:x\">dry</x:note>")});
        String xml = XMLUtils.toXML(CRATE, crate, WSDL);
        // The substitute is written under its own element name.
        assertTrue(xml, xml.indexOf("ukAddress>") >= 0);
        Crate back = crate(xml);
        assertEquals(uk, back.getUkAddress());
        // Read back into ukAddress only, leaving address unset.
        assertTrue(!back.isSetAddress());

        Address address = new Address();
        address.setCity("Hull");
        crate.setAddress(address);
        assertEquals(address, crate(XMLUtils.toXML(CRATE, crate, WSDL)).getAddress());
        try {
            // Renaming ukAddress in this crate is expected to fail with ReadException.
            crate(xml.replace("ns1:ukAddress", "ns1:euAddress"));
            fail("not in the substitution group");
        } catch (ReadException expected) {
        }
    }

    @Test
    public void anyTakesElementsOfOtherNamespaces() throws Exception {
        Address address = new Address();
        address.setCity("Hull");
        Crate crate = new Crate();
        crate.setAddress(address);
        crate.set_any(new SOAPElement[] {AnyUtils.stringToSoapElement("<x:note xmlns:x=\"urn:x\">dry</x:note>"),
                                         AnyUtils.stringToSoapElement("<y:tag xmlns:y=\"urn:y\"/>")});
        String xml = XMLUtils.toXML(CRATE, crate, WSDL);
        SOAPElement[] any = crate(xml).get_any();
        // Both wildcard elements come back in order with namespace, text and local name kept.
        assertEquals(2, any.length);
        assertEquals("urn:x", any[0].getNamespaceURI());
        assertEquals("dry", any[0].getValue());
        assertEquals("tag", any[1].getLocalName());
        try {
            // The pattern removes the note with its text and the empty tag; with no foreign
            // element left, reading must fail.
            crate(xml.replaceAll("<x:note.*</x:note>|<y:tag[^>]*>", ""));
            fail("xsd:any needs one element");
        } catch (ReadException expected) {
        }
    }

    @Test
    public void soapEncodedArrayKeepsPositions() throws Exception {
        // The null in the middle checks that a gap keeps later items in their slots.
        String[] items = {"tea", null, "milk"};
        String xml = XMLUtils.toXML(ITEMS, items, WSDL);
        // The array's extent [3] must be written and position "[2]" appear; SOAP encoding counts
        // positions from 0, so [2] is the third slot.
        assertTrue(xml, xml.indexOf("[3]") >= 0 && xml.indexOf("position=\"[2]\"") >= 0);
        assertTrue(Arrays.equals(items, (String[]) XMLUtils.fromXML(xml, ITEMS, String[].class, WSDL)));
        try {
            // Position [5] lies past the extent of 3.
            XMLUtils.fromXML(xml.replace("position=\"[2]\"", "position=\"[5]\""), ITEMS, String[].class, WSDL);
            fail("position outside the extents");
        } catch (ReadException expected) {
        }
    }

    @Test
    public void simpleListEnumerationAndNil() throws Exception {
        Label label = new Label();
        label.setCode("L1");
        label.setTags(new int[] {1, 2, 3});
        label.setColour(Colour.GREEN);
        String xml = XMLUtils.toXML(LABEL, label, WSDL);
        // Tags are written as one space-separated list, colour as its enumeration text, and
        // nil="true" must appear for a value left unset.
        assertTrue(xml, xml.indexOf(">1 2 3<") >= 0 && xml.indexOf(">green<") >= 0 && xml.indexOf("nil=\"true\"") >= 0);
        assertEquals(label, XMLUtils.fromXML(xml, LABEL, Label.class, WSDL));

        // Setting note checks that the round trip also holds once it has a value.
        label.setNote("fragile");
        assertEquals(label, XMLUtils.fromXML(XMLUtils.toXML(LABEL, label, WSDL), LABEL, Label.class, WSDL));
    }

    @Test
    public void missingAndMalformedValuesAreRefused() throws Exception {
        // code is never set, so writing must refuse the missing required attribute.
        Label label = new Label();
        label.setTags(new int[0]);
        label.setColour(Colour.RED);
        try {
            XMLUtils.toXML(LABEL, label, WSDL);
            fail("required attribute");
        } catch (WriteException expected) {
        }
        // Starts from the valid order built by XMLUtilsTest.order and breaks it three ways, each
        // of which must fail reading.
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

    @Test
    public void mimePartWritesADataHandlerAsItIs() throws Exception {
        // For both a text and a binary type the handler must return the DataHandler's bytes
        // unchanged.
        for (String type : new String[] {"text/plain", "image/png"}) {
            MimeHandler handler = new MimeHandler(DataHandler.class, null, type);
            handler.setObject(new DataHandler(new ByteArrayDataSource(new byte[] {'h', 'i'}, type)));
            assertArrayEquals(type, new byte[] {'h', 'i'}, handler.getAsBytes());
        }
    }

    @Test(expected = ReadException.class)
    public void mimePartRefusesTextForAClassThatNoFlavorGives() throws Exception {
        // Setting text on a handler for Integer with text/plain must fail with ReadException.
        new MimeHandler(Integer.class, null, "text/plain").setAsString("42");
    }
}
