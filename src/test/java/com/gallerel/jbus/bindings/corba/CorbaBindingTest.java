/*
 * Tests a servant registered on the bus's CORBA ports against a separate client ORB that calls it
 * through the dynamic invocation interface. start finds a free port, writes shop.wsdl into a
 * temporary folder with @PORT@ and @DIR@ filled in, and starts the bus with that port and host as
 * ORB arguments. It then builds a client ORB and the TypeCodes the requests need. serve registers
 * a ShopImpl servant, address reads a port's CORBA address back from the cached WSDL model, and
 * reorder and choose marshal arguments into output streams and read them into Anys with those
 * TypeCodes. stop destroys the client ORB and shuts the bus down unless it is null.
 */
package com.gallerel.jbus.bindings.corba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.Bus;
import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusPlugIn;
import com.gallerel.jbus.bindings.corba.store.ShopImpl;
import com.gallerel.jbus.calc.Calc;
import com.gallerel.jbus.calc.CalcImpl;
import com.gallerel.jbus.runtime.BusImpl;
import com.gallerel.jbus.runtime.ServantRegisterEvent;
import com.gallerel.jbus.runtime.ServantRemoveEvent;
import com.gallerel.jbus.runtime.ServantWrapper;
import com.gallerel.jbus.servants.SingleInstanceServant;
import com.gallerel.webservices.wsdl.ext.corba.CORBAAddress;
import com.gallerel.webservices.wsdl.model.Model;
import com.gallerel.webservices.wsdl.model.ModelCache;
import com.gallerel.webservices.wsdl.service.EndpointNode;
import com.gallerel.webservices.wsdl.service.Node;
import com.gallerel.webservices.wsdl.service.ServiceNode;
import com.gallerel.webservices.wsdl.util.CORBAConstants;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.OctetSeqHelper;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.portable.OutputStream;

/**
 * A servant registered through BusImpl on shop.wsdl's CORBA ports (jobs 2 and 4), called by a
 * plain GlassFish ORB through DII. The bus is given the ORB's port and host as arguments; the
 * corbaloc address names that port.
 */
public class CorbaBindingTest {

    static final String NS = "http://jbus.gallerel.com/bindings/corba/store";
    static final QName SERVICE = new QName(NS, "ShopService");
    static final QName MARK_SERVICE = new QName(NS, "MarkService");
    static final QName LOC_SERVICE = new QName(NS, "ShopLocService");
    /**
     * Holds ports the bus must refuse: NoPoaPort and HttpPort.
     */
    static final QName BAD_SERVICE = new QName(NS, "BadShopService");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Free port found in start; both the WSDL addresses and the bus's persistent server port use
     * it.
     */
    int port;
    String wsdl;
    Bus bus;
    ORB client;
    /**
     * The TypeCodes below are built by hand to match the IDL types of shop.wsdl; one test checks
     * that Pick and Mark equal those derived from the WSDL.
     */
    TypeCode size;
    TypeCode price;
    TypeCode order;
    TypeCode counts;
    TypeCode pick;
    TypeCode mark;
    TypeCode refused;

    @Before
    public void start() throws Exception {
        // Binding to port 0 gets a free port, and the socket is closed at once so the bus can bind
        // the port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String text;
        try (InputStream in = getClass().getResourceAsStream("shop.wsdl")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File file = folder.newFile("shop.wsdl");
        // @DIR@ becomes the temporary folder, which is where the file-address port writes
        // shop.ior.
        Files.write(file.toPath(), text.replace("@PORT@", String.valueOf(port))
            .replace("@DIR@", folder.getRoot().getPath()).getBytes(StandardCharsets.UTF_8));
        wsdl = file.toURI().toString();
        bus = BusImpl.initialize(new String[] {"-ORBPersistentServerPort", String.valueOf(port),
                                               "-ORBServerHost", "127.0.0.1"}, null);

        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        // Sets TCP connect timeouts for the client ORB, using the value as given.
        props.setProperty("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "100:2000:100");
        client = ORB.init(new String[0], props);
        // Enum ordinals: SMALL is 0 and LARGE is 1, so write_ulong(1) below means LARGE.
        size = client.create_enum_tc("IDL:Store/Size:1.0", "Size", new String[] {"SMALL", "LARGE"});
        // Fixed type with 5 digits and scale 2, which fits values such as 111.15 and 333.45.
        price = client.create_fixed_tc((short) 5, (short) 2);
        // Member order matters: reorder and choose write customer, size ordinal, sequence length
        // and elements, then quantity, in exactly this sequence.
        order = client.create_struct_tc("IDL:Store/Order:1.0", "Order", new StructMember[] {
            new StructMember("customer", client.create_string_tc(0), null),
            new StructMember("size", size, null),
            new StructMember("lines", client.create_sequence_tc(0, client.get_primitive_tc(TCKind.tk_long)), null),
            new StructMember("quantity", client.get_primitive_tc(TCKind.tk_long), null)});
        counts = client.create_sequence_tc(0, client.get_primitive_tc(TCKind.tk_long));
        // Long labels 1 to 4 select Pick's members text, number, size and order.
        Any one = client.create_any();
        one.insert_long(1);
        Any two = client.create_any();
        two.insert_long(2);
        Any three = client.create_any();
        three.insert_long(3);
        Any four = client.create_any();
        four.insert_long(4);
        pick = client.create_union_tc("IDL:Store/Pick:1.0", "Pick", client.get_primitive_tc(TCKind.tk_long),
            new UnionMember[] {new UnionMember("text", one, client.create_string_tc(0), null),
                               new UnionMember("number", two, client.get_primitive_tc(TCKind.tk_long), null),
                               new UnionMember("size", three, size, null),
                               new UnionMember("order", four, order, null)});
        Any a = client.create_any();
        a.insert_char('a');
        Any b = client.create_any();
        b.insert_char('b');
        Any z = client.create_any();
        z.insert_char('z');
        // Mark has a char discriminator; 'a' and 'z' both select the text member, which is listed
        // once per label, and 'b' selects number.
        mark = client.create_union_tc("IDL:Store/Mark:1.0", "Mark", client.get_primitive_tc(TCKind.tk_char),
            new UnionMember[] {new UnionMember("text", a, client.create_string_tc(0), null),
                               new UnionMember("text", z, client.create_string_tc(0), null),
                               new UnionMember("number", b, client.get_primitive_tc(TCKind.tk_long), null)});
        // Registered on reorder requests so the ORB can report this exception by type.
        refused = client.create_exception_tc("IDL:Store/Refused:1.0", "Refused", new StructMember[] {
            new StructMember("reason", client.create_string_tc(0), null)});
    }

    @After
    public void stop() throws Exception {
        client.destroy();
        // The bus is null only if a test failed after shutting it down and before initializing it
        // again.
        if (bus != null) {
            bus.shutdown(true);
        }
    }

    void serve(QName service, String portName) throws BusException {
        // Each call registers a new ShopImpl servant.
        bus.registerServant(new SingleInstanceServant(new ShopImpl(), wsdl, bus), service, portName);
    }

    String address(QName service, String portName) throws Exception {
        // The model is fetched through ModelCache, and the service name is converted to the
        // model's own QName type.
        ServiceNode node = (ServiceNode) ModelCache.get(wsdl, true).query(Node.SERVICE_NODE,
            new com.gallerel.common.util.QName(service.getNamespaceURI(), service.getLocalPart()));
        for (Iterator i = node.getEndpoints(); i.hasNext();) {
            EndpointNode endpoint = (EndpointNode) i.next();
            if (endpoint.getQName().getLocalPart().equals(portName)) {
                // Gives the CORBA address location of the port, for example an IOR string for
                // IorPort. If no endpoint has that name, an AssertionError names the port.
                return ((CORBAAddress) endpoint.getExtensor(CORBAConstants.NE_CORBA_ADDRESS)).getLocation();
            }
        }
        throw new AssertionError(portName);
    }

    /** reorder(order with lines 7 and 8, counts) through DII. */
    Request reorder(org.omg.CORBA.Object shop, String customer, int quantity, int[] pieces) {
        Request request = shop._request("reorder");
        OutputStream out = client.create_output_stream();
        out.write_string(customer);
        // Size ordinal 0 (SMALL), then a sequence of length 2 with elements 7 and 8.
        out.write_ulong(0);
        out.write_ulong(2);
        out.write_long_array(new int[] {7, 8}, 0, 2);
        out.write_long(quantity);
        // read_value decodes the marshalled bytes into the Any according to the order TypeCode.
        request.add_in_arg().read_value(out.create_input_stream(), order);
        out = client.create_output_stream();
        // Sequence length, then elements; an empty array gives length 0, which makes the servant
        // raise Refused.
        out.write_ulong(pieces.length);
        out.write_long_array(pieces, 0, pieces.length);
        request.add_in_arg().read_value(out.create_input_stream(), counts);
        request.set_return_type(order);
        request.exceptions().add(refused);
        // A user exception does not throw here; it lands in request.env(), which callers inspect.
        request.invoke();
        return request;
    }

    /** choose(the union written to out, "de") through DII; the reply's union. */
    org.omg.CORBA.portable.InputStream choose(org.omg.CORBA.Object shop, TypeCode union, OutputStream out) {
        Request request = shop._request("choose");
        // The caller has already written the discriminator, then the selected member.
        request.add_in_arg().read_value(out.create_input_stream(), union);
        request.add_in_arg().insert_string("de");
        request.set_return_type(union);
        request.invoke();
        // The reply stream starts with the union's discriminator, followed by the member it
        // selects.
        return request.return_value().create_input_stream();
    }

    void assertReorders(org.omg.CORBA.Object shop) {
        // Quantity 4 and counts {1, 2}; the reply checked below has a customer ending in " x3",
        // size 1, lines reversed to 8 and 7, and quantity 12.
        Request request = reorder(shop, "ann", 4, new int[] {1, 2});
        assertEquals(null, request.env().exception());
        org.omg.CORBA.portable.InputStream in = request.return_value().create_input_stream();
        assertEquals("ann x3", in.read_string());
        // Read as ulong because an enum is marshalled as its ordinal, here LARGE.
        assertEquals(1, in.read_ulong());
        assertEquals(2, in.read_ulong());
        assertEquals(8, in.read_long());
        assertEquals(7, in.read_long());
        assertEquals(12, in.read_long());
    }

    @Test
    public void servantAnswersPlainCorbaClientOverIorAddress() throws Exception {
        serve(SERVICE, "IorPort");
        String ior = address(SERVICE, "IorPort");
        assertTrue(ior, ior.startsWith("IOR:"));
        org.omg.CORBA.Object shop = client.string_to_object(ior);
        assertReorders(shop);

        OutputStream out = client.create_output_stream();
        // Label 1 selects text "abc"; the reply has label 2 with number 5.
        out.write_long(1);
        out.write_string("abc");
        org.omg.CORBA.portable.InputStream in = choose(shop, pick, out);
        assertEquals(2, in.read_long());
        assertEquals(5, in.read_long());
        out = client.create_output_stream();
        // Label 3 with size LARGE; the reply has label 4, an order whose customer is the second
        // argument "de", with size 1, no lines and quantity 2.
        out.write_long(3);
        out.write_ulong(1);
        in = choose(shop, pick, out);
        assertEquals(4, in.read_long());
        assertEquals("de", in.read_string());
        assertEquals(1, in.read_ulong());
        assertEquals(0, in.read_ulong());
        assertEquals(2, in.read_long());
        out = client.create_output_stream();
        // Label 4 with an order of size 0, no lines and quantity 3; the reply has label 3 with
        // size LARGE.
        out.write_long(4);
        out.write_string("ann");
        out.write_ulong(0);
        out.write_ulong(0);
        out.write_long(3);
        in = choose(shop, pick, out);
        assertEquals(3, in.read_long());
        assertEquals(1, in.read_ulong());
        // A second service on MarkPort tests the char-discriminated union: text "abc" under 'a'
        // comes back as number 5 under 'b'.
        serve(MARK_SERVICE, "MarkPort");
        out = client.create_output_stream();
        out.write_char('a');
        out.write_string("abc");
        in = choose(client.string_to_object(address(MARK_SERVICE, "MarkPort")), mark, out);
        assertEquals('b', in.read_char());
        assertEquals(5, in.read_long());

        Request request = shop._request("total");
        // 111.15 with size LARGE gives 333.45, three times the price.
        request.add_in_arg().insert_fixed(new BigDecimal("111.15"), price);
        out = client.create_output_stream();
        out.write_ulong(1);
        request.add_in_arg().read_value(out.create_input_stream(), size);
        request.set_return_type(price);
        request.invoke();
        assertEquals(new BigDecimal("333.45"), request.return_value().extract_fixed());

        request = shop._request("label");
        request.add_in_arg().insert_long(7);
        // Arguments are indexed in order of addition: 0 the in long, 1 the inout string, 2 the out
        // long.
        request.add_inout_arg().insert_string("box");
        request.add_out_arg().type(client.get_primitive_tc(TCKind.tk_long));
        request.set_return_type(client.get_primitive_tc(TCKind.tk_void));
        request.invoke();
        // The inout string returns as "box#7", and the out long as 5.
        assertEquals("box#7", request.arguments().item(1).value().extract_string());
        assertEquals(5, request.arguments().item(2).value().extract_long());
    }

    @Test
    public void unsignedNumbersTimeAndHighBytesCrossAsTheirIdlTypes() throws Exception {
        serve(SERVICE, "IorPort");
        Request request = client.string_to_object(address(SERVICE, "IorPort"))._request("stamp");
        request.add_inout_arg().insert_string("07:08:09Z");
        // A -1 cast to ulong, ushort and octet sets every bit, and the servant reports the
        // unsigned values 4294967295, 65535 and 255.
        request.add_in_arg().insert_ulong(-1);
        request.add_in_arg().insert_ushort((short) -1);
        request.add_in_arg().insert_octet((byte) -1);
        request.add_inout_arg().insert_char('\u00fe');
        OctetSeqHelper.insert(request.add_inout_arg(), new byte[] {1, (byte) 0xff});
        request.set_return_type(client.create_string_tc(0));
        request.invoke();
        assertEquals("4294967295 65535 255", request.return_value().extract_string());
        // The inout time string comes back unchanged, at index 0.
        assertEquals("07:08:09Z", request.arguments().item(0).value().extract_string());
        // Index 4 holds char 0xfe and index 5 the octet sequence, whose 0xff byte survives the
        // round trip.
        assertEquals('\u00fe', request.arguments().item(4).value().extract_char());
        assertArrayEquals(new byte[] {1, (byte) 0xff}, OctetSeqHelper.extract(request.arguments().item(5).value()));
    }

    @Test
    public void unionTypeCodesLabelMembersWithDiscriminatorValues() throws Exception {
        Model model = ModelCache.get(wsdl, true);
        // The bus's TypeCode for each union must equal the hand-built one, including Mark's member
        // listed twice for two labels.
        assertTrue(pick.equal(CorbaUtils.getTypeCode(client, model, new com.gallerel.common.util.QName(NS, "Pick"))));
        assertTrue(mark.equal(CorbaUtils.getTypeCode(client, model, new com.gallerel.common.util.QName(NS, "Mark"))));
    }

    @Test
    public void servantExceptionArrivesAsCorbaUserException() throws Exception {
        serve(SERVICE, "IorPort");
        // Empty counts make the servant raise Refused.
        Request request = reorder(client.string_to_object(address(SERVICE, "IorPort")), "bob", 4, new int[0]);
        Any exception = ((UnknownUserException) request.env().exception()).except;
        assertEquals("IDL:Store/Refused:1.0", exception.type().id());
        org.omg.CORBA.portable.InputStream in = exception.create_input_stream();
        // The exception's stream begins with its repository id, then the reason member.
        assertEquals("IDL:Store/Refused:1.0", in.read_string());
        assertEquals("nothing to order for bob", in.read_string());
    }

    @Test
    public void corbalocAddressReachesServant() throws Exception {
        serve(LOC_SERVICE, "LocPort");
        // Reaches the servant through a corbaloc URL with object key Shop at the bus's port,
        // without reading the WSDL's address.
        assertReorders(client.string_to_object("corbaloc::127.0.0.1:" + port + "/Shop"));
    }

    @Test
    public void fileAddressWritesIorFile() throws Exception {
        serve(SERVICE, "FilePort");
        // Registering the file-address port writes a stringified reference into this file, which
        // the client then resolves.
        File ior = new File(folder.getRoot(), "shop.ior");
        assertReorders(client.string_to_object(new String(Files.readAllBytes(ior.toPath()), StandardCharsets.UTF_8)));
    }

    @Test(timeout = 60000)
    public void runServesUntilShutdownStopsOrbAndFreesItsPort() throws Exception {
        serve(SERVICE, "IorPort");
        final Exception[] failure = new Exception[1];
        Thread runner = new Thread() {
            public void run() {
                try {
                    // run blocks serving requests on this thread until shutdown; any exception is
                    // kept for the check below.
                    bus.run();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        runner.start();
        org.omg.CORBA.Object shop = client.string_to_object(address(SERVICE, "IorPort"));
        assertReorders(shop);
        bus.shutdown(true);
        // Set to null so stop does not shut the bus down a second time if the test fails before it
        // is initialized again.
        bus = null;
        runner.join(10000);
        assertFalse(runner.isAlive());
        assertEquals(null, failure[0]);
        try {
            // The old reference must now fail with a system exception.
            reorder(shop, "ann", 4, new int[] {1});
            fail();
        } catch (org.omg.CORBA.SystemException e) {
            // the port is closed with the ORB
        }
        // Initializing a new bus on the same port shows that shutdown released the port.
        bus = BusImpl.initialize(new String[] {"-ORBPersistentServerPort", String.valueOf(port),
                                               "-ORBServerHost", "127.0.0.1"}, null);
        serve(SERVICE, "IorPort");
        assertReorders(client.string_to_object(address(SERVICE, "IorPort")));
    }

    @Test
    public void servantOfNonCorbaPortGoesToTheNativeBus() throws Exception {
        java.net.URL calcWsdl = Calc.class.getResource("calc.wsdl");
        QName calcService = new QName("http://jbus.gallerel.com/calc", "CalcService");
        // The port name is null and calc.wsdl's port is not a CORBA port, yet the stub call below
        // is answered.
        bus.registerServant(new SingleInstanceServant(new CalcImpl(), calcWsdl.toString(), bus), calcService, null);
        Calc calc = (Calc) bus.createClient(calcWsdl, calcService, "CalcPort", Calc.class);
        assertEquals(4, calc.divide(12, 3));
    }

    @Test
    public void busRunsOnlyWithServicesAndKeepsTheFirstRegistration() throws Exception {
        try {
            // run refuses to start while no service is registered.
            bus.run();
            fail();
        } catch (BusException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No services"));
        }
        serve(SERVICE, "IorPort");
        // Registering the same service and port a second time does not throw.
        serve(SERVICE, "IorPort");
        try {
            // Removing a service that was never registered throws "not registered".
            bus.removeServant(LOC_SERVICE);
            fail();
        } catch (BusException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not registered"));
        }
        assertReorders(client.string_to_object(address(SERVICE, "IorPort")));
    }

    @Test
    public void removedServiceNoLongerAnswers() throws Exception {
        serve(SERVICE, "IorPort");
        org.omg.CORBA.Object shop = client.string_to_object(address(SERVICE, "IorPort"));
        // Once the servant is removed, calls through the earlier reference fail with a system
        // exception.
        bus.removeServant(SERVICE);
        try {
            reorder(shop, "ann", 4, new int[] {1});
            fail();
        } catch (org.omg.CORBA.SystemException e) {
            // the object is gone with its port
        }
    }

    @Test
    public void portsWithoutPersistentPoaNameOrCorbaAddressAreRefused() throws Exception {
        for (String portName : new String[] {"NoPoaPort", "HttpPort"}) {
            try {
                serve(BAD_SERVICE, portName);
                fail(portName);
            } catch (BusException e) {
                // NoPoaPort is rejected for its missing POA name, HttpPort for a non-CORBA
                // address.
                assertTrue(e.getMessage(), e.getMessage().contains(portName.equals("NoPoaPort") ? "POA name" : "Invalid addressing"));
            }
        }
    }

    @Test
    public void directPersistenceTakesWellKnownAddressFromBusConfiguration() throws Exception {
        // The bus is restarted on the same port with a configuration file that marks the ShopLoc
        // POA as direct persistent.
        bus.shutdown(true);
        File configuration = folder.newFile("bus.conf");
        Files.write(configuration.toPath(), "poa:ShopLoc:direct_persistent=true\n".getBytes(StandardCharsets.UTF_8));
        bus = BusImpl.initialize(new String[] {"-ORBPersistentServerPort", String.valueOf(port), "-ORBServerHost",
                                               "127.0.0.1", "-BUSconfig", configuration.getPath()}, null);
        try {
            serve(LOC_SERVICE, "LocPort");
            fail();
        } catch (BusException e) {
            // Registering LocPort under this configuration fails, with a message about a well
            // known address.
            assertTrue(e.getMessage(), e.getMessage().contains("well known address"));
        }
    }

    @Test
    public void plugInFromFactoryTakesOnlyCorbaServantRegistrations() throws Exception {
        CorbaBusPlugInFactory factory = new CorbaBusPlugInFactory();
        BusPlugIn plugIn = factory.createBusPlugIn(bus);
        CorbaBusPlugIn corba = (CorbaBusPlugIn) plugIn;
        SingleInstanceServant servant = new SingleInstanceServant(new ShopImpl(), wsdl, bus);
        // Register events count only when the wrapper carries the CORBA namespace; a SOAP
        // namespace and remove events are both rejected.
        assertTrue(corba.isEventEnabled(new ServantRegisterEvent(
            new ServantWrapper(servant, null, null, CORBAConstants.NS_URI_CORBA))));
        assertFalse(corba.isEventEnabled(new ServantRegisterEvent(
            new ServantWrapper(servant, null, null, "http://schemas.xmlsoap.org/wsdl/soap/"))));
        assertFalse(corba.isEventEnabled(new ServantRemoveEvent(SERVICE)));
        factory.destroyBusPlugIn(plugIn);
    }
}
