package com.gallerel.jbus.jaxrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.calc.Calc;
import com.gallerel.jbus.calc.CalcImpl;
import com.gallerel.jbus.calc.DivisionFault;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.servants.SingleInstanceServant;
import com.gallerel.webservices.reflect.types.TypeFactory;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** JAX-RPC service factory, service, proxies and dynamic calls against calc.wsdl (jobs 8, 9). */
public class JaxRpcTest {

    static final String NS = "http://jbus.gallerel.com/calc";
    static final QName SERVICE = new QName(NS, "CalcService");
    static final QName PORT = new QName(NS, "CalcPort");
    static final URL WSDL = Calc.class.getResource("calc.wsdl");

    NativeBus bus;
    Service service;

    @Before
    public void serve() throws Exception {
        bus = NativeBus.initialize(new String[0], null);
        bus.registerServant(new SingleInstanceServant(new CalcImpl(), WSDL.toString(), bus), SERVICE, "CalcPort");
        service = ServiceFactory.newInstance().createService(WSDL, SERVICE);
    }

    @After
    public void stop() throws Exception {
        bus.shutdown(true);
    }

    @Test
    public void serviceFromTheFactoryGivesAPortProxy() throws Exception {
        assertEquals(SERVICE, service.getServiceName());
        assertEquals(WSDL, service.getWSDLDocumentLocation());
        Calc calc = (Calc) service.getPort(PORT, Calc.class);
        assertEquals(4, calc.divide(12, 3));
        assertEquals("a:null", calc.echo("a"));
    }

    @Test
    public void dynamicCallAnswersWithTheServantsResult() throws Exception {
        Call call = service.createCall(PORT, new QName(NS, "echo"));
        assertEquals("hi:null", call.invoke(new Object[] {"hi"}));
        Call scale = service.createCall(PORT, "scale");
        assertEquals(null, scale.invoke(new Object[] {Integer.valueOf(7), Integer.valueOf(6)}));
        assertEquals(Arrays.asList(new Object[] {Integer.valueOf(42), "6 times 7"}), scale.getOutputValues());
        assertEquals("6 times 7", scale.getOutputParams().get("label"));
        assertEquals("on:null", service.createCall().invoke(new QName(NS, "echo"), new Object[] {"on"}));
    }

    @Test
    public void getCallsGivesOneCallPerOperation() throws Exception {
        Call[] calls = service.getCalls(PORT);
        assertEquals(6, calls.length);
        assertEquals("divide", calls[0].getOperationName().getLocalPart());
        assertEquals("echo", calls[1].getOperationName().getLocalPart());
        assertEquals("x:null", calls[1].invoke(new Object[] {"x"}));
    }

    @Test
    public void callRetargetedAfterAnInvokeCallsTheOtherPortTypesOperation() throws Exception {
        bus.registerServant(new SingleInstanceServant(new CalcImpl(), WSDL.toString(), bus), SERVICE, "EchoPort");
        Call call = service.createCall(new QName(NS, "EchoPort"), "echo");
        assertEquals("hi:null", call.invoke(new Object[] {"hi"}));
        call.setPortTypeName(new QName(NS, "Calc"));
        call.setOperationName(new QName(NS, "stamp"));
        assertEquals("memo: text", call.invoke(new Object[] {"memo", "text"}));
    }

    @Test
    public void specRequirementIsTheAskedOperationsOwn() throws Exception {
        Call call = service.createCall(new QName(NS, "EchoPort"), "echo");
        QName note = new QName(NS, "note");
        assertTrue(call.isParameterAndReturnSpecRequired(note));
        assertFalse(call.isParameterAndReturnSpecRequired(call.getOperationName()));
        call.setOperationName(note);
        assertTrue(call.isParameterAndReturnSpecRequired(note));
    }

    @Test
    public void oneWayCallReachesTheServant() throws Exception {
        Call call = service.createCall(PORT);
        call.setOperationName(new QName(NS, "note"));
        call.invokeOneWay(new Object[] {"by call"});
        assertEquals("by call", CalcImpl.NOTES.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void unknownPortOrOperationIsRefused() throws Exception {
        QName none = new QName(NS, "NoSuchPort");
        try {
            service.getPort(none, Calc.class);
            fail();
        } catch (ServiceException e) {
            assertTrue(e.getLinkedCause() instanceof BusException);
        }
        try {
            service.createCall(none, "divide");
            fail();
        } catch (ServiceException e) {
            assertTrue(e.getLinkedCause() instanceof BusException);
        }
        try {
            service.getCalls(none);
            fail();
        } catch (ServiceException e) {
            assertTrue(e.getLinkedCause() instanceof BusException);
        }
        Call call = service.createCall(PORT, "nothing");
        try {
            call.invoke(new Object[0]);
            fail();
        } catch (JAXRPCException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nothing"));
        }
        try {
            call.setPortTypeName(new QName(NS, "NoSuchType"));
            fail();
        } catch (JAXRPCException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NoSuchType"));
        }
    }

    @Test
    public void faultOfADynamicCallNeedsATypeFactoryAndArrivesAsItsException() throws Exception {
        Call call = service.createCall(PORT, "divide");
        Object[] byZero = new Object[] {Integer.valueOf(5), Integer.valueOf(0)};
        try {
            call.invoke(byZero);
            fail();
        } catch (JAXRPCException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("divisionFault"));
        }
        bus.registerTypeFactory(new TypeFactory() {
            public Class getJavaException(QName name) {
                return name.getLocalPart().equals("divisionFault") ? DivisionFault.class : null;
            }

            public Class getJavaType(QName name) {
                return null;
            }

            public Class getJavaTypeForElement(QName name) {
                return null;
            }

            public QName getSchemaType(Class c) {
                return null;
            }

            public String[] getSupportedNamespaces() {
                return new String[] {NS};
            }

            public String getTypeResourceLocation() {
                return WSDL.toString();
            }
        });
        assertEquals(Integer.valueOf(3), call.invoke(new Object[] {Integer.valueOf(9), Integer.valueOf(3)}));
        try {
            call.invoke(byZero);
            fail();
        } catch (RemoteException e) {
            assertEquals(5, ((DivisionFault) e.getCause()).getDividend());
        }
    }
}
