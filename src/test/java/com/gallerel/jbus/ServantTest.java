/*
 * Serves calc.wsdl's CalcService through a NativeBus and calls it through client proxies. Each
 * test gets a fresh bus with a SingleInstanceServant around CalcImpl registered on CalcPort, plus
 * a Calc proxy for that port, and the bus is shut down afterwards. Tests that need a different
 * servant first remove the registered one, since a second servant for the same port is refused.
 * HandlerTest reuses NS, SERVICE and WSDL from here.
 */
package com.gallerel.jbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.calc.Calc;
import com.gallerel.jbus.calc.CalcImpl;
import com.gallerel.jbus.calc.DivisionFault;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.runtime.ServerOperation;
import com.gallerel.jbus.servants.PerInvocationServant;
import com.gallerel.jbus.servants.SingleInstanceServant;
import com.gallerel.schemas.references.Reference;
import com.gallerel.schemas.transports.http.configuration.context.ClientType;
import com.gallerel.webservices.reflect.types.AnyType;
import com.gallerel.webservices.reflect.types.TypeFactory;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Serving calc.wsdl with a servant and calling it through client proxies (jobs 3, 5, 6, 7, 10, 13, 22, 25, 26). */
public class ServantTest {

    static final String NS = "http://jbus.gallerel.com/calc";
    static final QName SERVICE = new QName(NS, "CalcService");
    /**
     * Resolved relative to this class's package, so calc.wsdl must sit beside it in a calc folder
     * on the classpath.
     */
    static final URL WSDL = ServantTest.class.getResource("calc/calc.wsdl");

    NativeBus bus;
    Calc calc;

    @Before
    public void serve() throws Exception {
        bus = NativeBus.initialize(new String[0], null);
        bus.registerServant(servant(), SERVICE, "CalcPort");
        calc = (Calc) bus.createClient(WSDL, SERVICE, "CalcPort", Calc.class);
    }

    @After
    public void stop() throws Exception {
        bus.shutdown(true);
    }

    Servant servant() {
        // Builds a new wrapper around a new CalcImpl on each call, so tests can register another
        // or a transient servant.
        return new SingleInstanceServant(new CalcImpl(), WSDL.toString(), bus);
    }

    @Test
    public void registeredServantAnswersCallsThroughItsClient() throws Exception {
        assertEquals(4, calc.divide(12, 3));
        // Integer division toward zero: 21 / -3 is -7.
        assertEquals(-7, calc.divide(21, -3));
        IntHolder value = new IntHolder(6);
        StringHolder label = new StringHolder();
        // value is in-out: 6 times factor 7 comes back as 42, and label is filled with "6 times
        // 7".
        calc.scale(7, value, label);
        assertEquals(42, value.value);
        assertEquals("6 times 7", label.value);
        calc.note("one way");
        // The note is polled with a timeout, so the test waits up to five seconds for the servant
        // to record it.
        assertEquals("one way", CalcImpl.NOTES.poll(5, TimeUnit.SECONDS));
    }

    /** A target that reads and writes the parts of divide and scale itself (scale's label first). */
    public static class CalcSkeleton implements Skeleton {
        /**
         * Parts are declared before read() in wire order, so in[0] is a and in[1] is b; 12 and 3
         * give 4.
         */
        public void dispatch_divide(ServerOperation op) throws Exception {
            op.getReadableMessage().addIntPart(new com.gallerel.common.util.QName("", "a"), null);
            op.getReadableMessage().addIntPart(new com.gallerel.common.util.QName("", "b"), null);
            op.getWritableMessage().addIntPart(new com.gallerel.common.util.QName("", "quotient"), null);
            Object[] in = op.read();
            op.write(new Object[] {Integer.valueOf((Integer) in[0] / (Integer) in[1])});
        }

        public void dispatch_scale(ServerOperation op) throws Exception {
            op.getReadableMessage().addIntPart(new com.gallerel.common.util.QName("", "factor"), null);
            op.getReadableMessage().addIntPart(new com.gallerel.common.util.QName("", "value"), null);
            // The label is declared before value, so the written array puts the string first;
            // factor 7 and value 6 give "6 times 7" and 42.
            op.getWritableMessage().addStringPart(new com.gallerel.common.util.QName("", "label"), null);
            op.getWritableMessage().addIntPart(new com.gallerel.common.util.QName("", "value"), null);
            Object[] in = op.read();
            op.write(new Object[] {in[1] + " times " + in[0], (Integer) in[0] * (Integer) in[1]});
        }
    }

    @Test
    public void skeletonTargetReadsItsPartsAndWritesItsReply() throws Exception {
        // Removal comes first because registering a second servant on the same port throws
        // BusException.
        bus.removeServant(SERVICE);
        bus.registerServant(new SingleInstanceServant(new CalcSkeleton(), WSDL.toString(), bus), SERVICE, "CalcPort");
        assertEquals(4, calc.divide(12, 3));
    }

    @Test
    public void perInvocationServantServesEachCallWithANewInstance() throws Exception {
        bus.removeServant(SERVICE);
        bus.registerServant(new PerInvocationServant(new CalcImpl(), WSDL.toString(), bus), SERVICE, "CalcPort");
        // CREATED is read after registration, so only the instances made by the two calls are
        // counted: two calls, two new instances.
        int created = CalcImpl.CREATED.get();
        assertEquals(2, calc.divide(4, 2));
        assertEquals(3, calc.divide(9, 3));
        assertEquals(created + 2, CalcImpl.CREATED.get());
    }

    @Test
    public void mimePartsTravelAsAttachments() throws Exception {
        assertEquals("memo: plain text", calc.stamp("memo", "plain text"));
    }

    @Test
    public void declaredFaultArrivesAsItsException() throws Exception {
        try {
            calc.divide(5, 0);
            fail();
        } catch (DivisionFault e) {
            assertEquals(5, e.getDividend());
        }
    }

    @Test
    public void otherServantFailuresArriveAsFaultException() throws Exception {
        try {
            calc.echo("");
            fail();
        } catch (RemoteException e) {
            // A non-declared failure arrives as a FaultException cause with the BAD_OPERATION
            // category.
            FaultException fault = (FaultException) e.getCause();
            assertEquals("nothing to echo", fault.getMessage());
            assertEquals(FaultCategory.BAD_OPERATION, fault.getCategory());
        }
    }

    @Test
    public void requestContextsReachTheServantAndReplyContextsComeBack() throws Exception {
        IonaMessageContext ctx = (IonaMessageContext) bus.getContextRegistry().getCurrent();
        // The servant sees "blue" under TAG and echoes "sky:blue", and its reply context "seen
        // sky" is available on the same current context after the call.
        ctx.setRequestContext(CalcImpl.TAG, "blue");
        assertEquals("sky:blue", calc.echo("sky"));
        assertEquals("seen sky", ctx.getReplyContext(CalcImpl.TAG));
    }

    @Test
    public void credentialsSetOnAClientGoInItsHTTPClientContext() throws Exception {
        ((Stub) calc)._setProperty(Stub.USERNAME_PROPERTY, "ada");
        assertEquals(4, calc.divide(8, 2));
        // After the call, the current context's outgoing HTTP client context carries the user name
        // set on the stub.
        IonaMessageContext ctx = (IonaMessageContext) bus.getContextRegistry().getCurrent();
        assertEquals("ada", ((ClientType) ctx.getRequestContext(
            ContextConstants.HTTP_CLIENT_OUTGOING_CONTEXTS, false)).getUserName());
    }

    @Test
    public void registeredContextTypeGetsItsDefaultFromAUserTypeFactory() throws Exception {
        QName type = new QName(NS, "Note");
        bus.registerTypeFactory(factory(type, StringBuffer.class));
        // Factories are listed under each supported namespace; this one supports only NS, so
        // exactly one is listed there.
        assertTrue(((List) bus.getTypeFactoryMap().get(NS)).size() == 1);
        QName name = new QName(NS, "note");
        bus.getContextRegistry().registerContext(name, type, false);
        IonaMessageContext ctx = (IonaMessageContext) bus.getContextRegistry().getCurrent();
        // Without the create flag an unset context is null; with it, the bus makes a default value
        // of the class the factory maps the type to.
        assertNull(ctx.getRequestContext(name));
        assertTrue(ctx.getRequestContext(name, true) instanceof StringBuffer);
    }

    /** The Point type of calc.wsdl. */
    public static class Point {
        private int x;
        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
    }

    /** A user type factory of calc.wsdl's namespace that maps type to cls and back. */
    static TypeFactory factory(final QName type, final Class cls) {
        // Maps only the given type to cls and back; every other lookup returns null.
        return new TypeFactory() {
            public Class getJavaException(QName name) {
                return null;
            }

            public Class getJavaType(QName name) {
                return type.equals(name) ? cls : null;
            }

            public Class getJavaTypeForElement(QName name) {
                return null;
            }

            public QName getSchemaType(Class c) {
                return c == cls ? type : null;
            }

            public String[] getSupportedNamespaces() {
                return new String[] {NS};
            }

            public String getTypeResourceLocation() {
                return WSDL.toString();
            }
        };
    }

    @Test
    public void anyTypeValueIsReadWithTheTypeFactoryOfTheServantsBus() throws Exception {
        bus.registerTypeFactory(factory(new QName(NS, "Point"), Point.class));
        Point point = new Point();
        point.setX(5);
        AnyType value = new AnyType();
        value.setType(null, point);
        // hold sends the Point inside an AnyType and returns it, with x still 5 after the round
        // trip through the servant's bus type factory.
        assertEquals(5, ((Point) calc.hold(value).getType()).getX());
    }

    @Test
    public void serviceWSDLIsThatOfTheRegisteredService() throws Exception {
        assertTrue(bus.getServiceWSDL(SERVICE).contains("name=\"CalcService\""));
        // An unknown service has no WSDL, so null is returned rather than an exception.
        assertNull(bus.getServiceWSDL(new QName(NS, "Unknown")));
    }

    @Test
    public void transientServantIsReachedThroughItsReference() throws Exception {
        // The bus returns the service name it actually used, and that name is then used for the
        // reference, the WSDL lookup and the initial reference.
        QName service = bus.registerTransientServant(servant(), new QName(NS, "CalcService"));
        Reference ref = bus.createReference(service);
        Calc client = (Calc) bus.createClient(ref, Calc.class);
        assertEquals(3, client.divide(9, 3));
        assertTrue(bus.getServiceWSDL(service).contains(service.getLocalPart()));
        assertEquals(service, bus.resolveInitialReference(service).getService());
    }

    @Test
    public void callToRemovedServantFailsNamingIt() throws Exception {
        bus.removeServant(SERVICE);
        try {
            calc.divide(1, 1);
            fail();
        } catch (RemoteException e) {
            // The error for a removed servant names the service it was looking for.
            assertTrue(e.getMessage(), e.getMessage().contains("CalcService"));
        }
    }

    @Test(expected = BusException.class)
    public void secondServantForTheSamePortIsRefused() throws Exception {
        bus.registerServant(servant(), SERVICE, "CalcPort");
    }

    @Test(expected = BusException.class)
    public void servantForAnUnknownPortIsRefused() throws Exception {
        bus.registerServant(servant(), SERVICE, "NoSuchPort");
    }

    @Test
    public void dynamicCallSendsItsInputsWhenAnOutParameterComesFirst() throws Exception {
        java.io.File wsdl = java.io.File.createTempFile("calc", ".wsdl");
        wsdl.deleteOnExit();
        // Rewrites scale's parameter order in a temporary copy so that the output label comes
        // first, ahead of the inputs factor and value.
        java.nio.file.Files.writeString(wsdl.toPath(), new String(WSDL.openStream().readAllBytes(), "UTF-8")
            .replace("\"factor value label\"", "\"label factor value\""));
        bus.removeServant(SERVICE);
        bus.registerServant(new SingleInstanceServant(new CalcSkeleton(), wsdl.toURI().toString(), bus), SERVICE, "CalcPort");
        javax.xml.rpc.Call call = javax.xml.rpc.ServiceFactory.newInstance().createService(wsdl.toURI().toURL(), SERVICE)
            .createCall(new QName(NS, "CalcPort"), "scale");
        // Only the two inputs are passed, factor 7 and value 6, and the label output must still
        // come back as "6 times 7".
        call.invoke(new Object[] {Integer.valueOf(7), Integer.valueOf(6)});
        assertEquals("6 times 7", call.getOutputParams().get("label"));
    }
}
