/*
 * Tests JAX-RPC handler chains on a NativeBus that serves CalcImpl. Each test registers a Factory
 * whose place map decides which of four handler slots get a Recorder and what task it performs:
 * client message, server message, server request ("parts") or client request ("calls"). Every
 * Recorder appends lines to the shared SEEN list, and the assertions check their order. For an
 * undisturbed call that order is client request, server request, parts request, parts response,
 * server response, client response. serve gives each test a fresh bus and an empty SEEN, and stop
 * shuts the bus down afterwards.
 */
package com.gallerel.jbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.calc.Calc;
import com.gallerel.jbus.calc.CalcImpl;
import com.gallerel.jbus.calc.DivisionFault;
import com.gallerel.jbus.jaxrpc.handler.GenericHandler;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.servants.SingleInstanceServant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** JAX-RPC handlers on the client and the server, at message and request level (job 11). */
public class HandlerTest {

    /**
     * Static so that every Recorder, however the bus builds it from its HandlerInfo, writes to one
     * list that the tests then read.
     */
    static final List SEEN = new CopyOnWriteArrayList();
    /**
     * Canned reply carrying a quotient of 99, which the "answer" task writes at client message
     * level so the caller gets 99 without the servant running.
     */
    static final String ANSWER = "<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'><e:Body>"
        + "<c:divideResponse xmlns:c='http://jbus.gallerel.com/calc'><quotient>99</quotient></c:divideResponse>"
        + "</e:Body></e:Envelope>";

    NativeBus bus;
    Calc calc;

    @Before
    public void serve() throws Exception {
        // SEEN is static and outlives each test, so it is emptied before any handler can record.
        SEEN.clear();
        bus = NativeBus.initialize(new String[0], null);
        // Reuses ServantTest's WSDL and service name, so both test classes serve the same
        // calc.wsdl port.
        bus.registerServant(new SingleInstanceServant(new CalcImpl(), ServantTest.WSDL.toString(), bus),
                            ServantTest.SERVICE, "CalcPort");
        calc = (Calc) bus.createClient(ServantTest.WSDL, ServantTest.SERVICE, "CalcPort", Calc.class);
    }

    @After
    public void stop() throws Exception {
        // Shutting down after each test lets the next serve start a new bus with no handler
        // factories left over.
        bus.shutdown(true);
    }

    /** Gives a Recorder for each place named in its configuration, told its place and what to do. */
    static class Factory extends GenericHandlerFactory {
        /**
         * Maps a slot name ("client", "server", "parts" or "calls") to a task string, where an
         * empty string means record only.
         */
        final Map places;

        Factory(String name, Map places) {
            super(name);
            this.places = places;
        }

        /**
         * Returns null when this factory has no entry for the place; otherwise the config is a
         * one-entry map from place to task, which Recorder.init reads back.
         */
        HandlerInfo info(String place) {
            return places.containsKey(place)
                ? new HandlerInfo(Recorder.class, Collections.singletonMap(place, places.get(place)), null) : null;
        }

        public HandlerInfo getClientMessageHandler(HandlerInfo info) {
            return info("client");
        }

        public HandlerInfo getServerMessageHandler(HandlerInfo info) {
            return info("server");
        }

        /**
         * The server request-level slot is called "parts" and the client one "calls"; Recorder
         * uses these names to choose the property prefix for the part values.
         */
        public HandlerInfo getServerRequestHandler(HandlerInfo info) {
            return info("parts");
        }

        public HandlerInfo getClientRequestHandler(HandlerInfo info) {
            return info("calls");
        }
    }

    /**
     * Records "place step values" for each message it sees. Told "double", it doubles the first
     * request value; told "stop", it ends the chain; told "answer", it ends it with a reply of 99;
     * told "raise", it adds one to the first reply value and its place to the reply's header;
     * told "attach", it sets the request again with an attachment from a missing file;
     * told "read", it only writes the request out through getMessage() and records nothing.
     * At request level ("parts" on the server, "calls" on the client) it sees the part values.
     */
    public static class Recorder extends GenericHandler {
        String place;
        String task;

        public void init(HandlerInfo info) {
            // Relies on the config holding exactly one entry, as Factory.info builds it.
            place = (String) info.getHandlerConfig().keySet().iterator().next();
            task = (String) info.getHandlerConfig().get(place);
        }

        public boolean handleRequest(MessageContext ctx) {
            return see(ctx, "request");
        }

        public boolean handleResponse(MessageContext ctx) {
            return see(ctx, "response");
        }

        public boolean handleFault(MessageContext ctx) {
            // When the server stored a response exception, its message is recorded (e.g. "parts
            // fault nothing to echo"). Otherwise the body values are recorded, which are empty at
            // request level because body() returns null there, giving just "calls fault".
            Object e = ctx.getProperty("server.response.exception");
            SEEN.add(place + " fault" + (e != null ? " " + ((Throwable) e).getMessage() : values(ctx)));
            // Returning true lets the fault continue along the rest of the chain.
            return true;
        }

        boolean see(MessageContext ctx, String step) {
            // Throws before recording anything; the caller then sees "handler failed" as the cause
            // of its RemoteException.
            if ("fail".equals(task)) {
                throw new IllegalStateException("handler failed");
            }
            // Serialises the request into a discarded buffer and records nothing; the test checks
            // that this leaves the servant's replies unchanged.
            if ("read".equals(task)) {
                try {
                    if (step.equals("request")) {
                        ((SOAPMessageContext) ctx).getMessage().writeTo(new ByteArrayOutputStream());
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            } else if (ctx instanceof SOAPMessageContext) {
                // For example "client request divide 12 3": the place, the step, then the
                // operation element's name and its part values.
                SEEN.add(place + " " + step + values(ctx));
                if ("double".equals(task) && step.equals("request")) {
                    // The body's first element is the operation and its first child is the first
                    // part, so 12 becomes 24 and the server records "divide 24 3".
                    SOAPElement a = (SOAPElement) first((SOAPElement) first(body(ctx)));
                    a.setValue(String.valueOf(2 * Integer.parseInt(a.getValue())));
                }
                if ("answer".equals(task) && step.equals("request")) {
                    // Writes the canned reply to the stream. Together with the false return below,
                    // this ends the chain, so the call never reaches the server.
                    try {
                        ((StreamMessageContext) ctx).getOutputStream().write(ANSWER.getBytes("UTF-8"));
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                if ("attach".equals(task) && step.equals("request")) {
                    SOAPMessage m = ((SOAPMessageContext) ctx).getMessage();
                    // The attachment reads a file named "missing"; the test expects the call to
                    // fail with a JAXRPCException linked to a SOAPException.
                    m.addAttachmentPart(m.createAttachmentPart(new DataHandler(new FileDataSource("missing"))));
                    ((SOAPMessageContext) ctx).setMessage(m);
                }
                // Adds one to the quotient and appends an h:by element naming the place, creating
                // the header if there is none. In the chained test the server raises 4 to 5, then
                // one client Recorder raises it to 6 and the other records "6 by server client".
                if ("raise".equals(task) && step.equals("response")) {
                    try {
                        SOAPMessage m = ((SOAPMessageContext) ctx).getMessage();
                        SOAPElement q = (SOAPElement) first((SOAPElement) first(m.getSOAPBody()));
                        q.setValue(String.valueOf(1 + Integer.parseInt(q.getValue())));
                        (m.getSOAPHeader() != null ? m.getSOAPHeader() : m.getSOAPPart().getEnvelope().addHeader())
                            .addChildElement("by", "h", "urn:h").addTextNode(place);
                    } catch (SOAPException e) {
                        throw new IllegalStateException(e);
                    }
                }
            } else {
                // Reads the client.<step>.values or server.<step>.values array. Changes made to
                // its elements are what the servant or caller then sees, which is how "double"
                // turns 12 into 24.
                Object[] values = (Object[]) ctx.getProperty(("calls".equals(place) ? "client." : "server.") + step
                                                             + ".values");
                SEEN.add(place + " " + step + " " + Arrays.asList(values));
                if ("double".equals(task) && step.equals("request")) {
                    values[0] = Integer.valueOf(2 * ((Integer) values[0]).intValue());
                }
                if ("answer".equals(task) && step.equals("response")) {
                    // Sets the reply at response time; the test shows the response arriving with
                    // [null] before this change turns it into 99.
                    values[0] = Integer.valueOf(99);
                }
            }
            // Ends the chain for "stop" and "answer"; every other task lets it continue.
            return !"stop".equals(task) && !"answer".equals(task);
        }

        /** The body of the message, null for none. */
        static SOAPElement body(MessageContext ctx) {
            // Any failure, including a context that is not a SOAPMessageContext, gives null and so
            // empty values.
            try {
                return ((SOAPMessageContext) ctx).getMessage().getSOAPBody();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Skips text nodes and returns the first element child, or null if there is none.
         */
        static Object first(SOAPElement e) {
            Iterator it = e.getChildElements();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof SOAPElement) {
                    return o;
                }
            }
            return null;
        }

        /** " name value..." of the body's first element, then " by value..." of a header's elements. */
        static String values(MessageContext ctx) {
            // With no body or an empty body this returns "", which is why the stopped server
            // response is recorded as plain "server response".
            SOAPElement e = body(ctx) == null ? null : (SOAPElement) first(body(ctx));
            if (e == null) {
                return "";
            }
            // Starts with the element's local name, e.g. " divideResponse", then appends its
            // children's values, e.g. " 8".
            StringBuilder s = new StringBuilder(" " + e.getElementName().getLocalName());
            append(s, e);
            try {
                SOAPElement header = ((SOAPMessageContext) ctx).getMessage().getSOAPHeader();
                if (header != null) {
                    // Appends the header elements' values after " by", e.g. " by server client".
                    append(s.append(" by"), header);
                }
            } catch (SOAPException x) {
                throw new IllegalStateException(x);
            }
            return s.toString();
        }

        static void append(StringBuilder s, SOAPElement e) {
            for (Iterator it = e.getChildElements(); it.hasNext();) {
                Object o = it.next();
                if (o instanceof SOAPElement) {
                    // Only element children count, so whitespace text between parts adds nothing.
                    s.append(' ').append(((SOAPElement) o).getValue());
                }
            }
        }
    }

    /**
     * Takes keys and values in alternating order, e.g. places("client", "double") maps client to
     * double; an odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    static Map places(String... pairs) {
        Map m = new java.util.HashMap();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    @Test
    public void handlersOnClientAndServerSeeEachRequestAndReplyAndChangeWhatTheServantSees() throws Exception {
        // The client doubles the first argument while server and parts only record, so the servant
        // computes 24 / 3 = 8 and 4 / 2 = 2.
        Factory f = new Factory("recorder", places("client", "double", "server", "", "parts", ""));
        bus.registerHandlerFactory(f);
        assertEquals(8, calc.divide(12, 3));
        assertEquals(2, calc.divide(2, 2));
        assertEquals(Arrays.asList("client request divide 12 3", "server request divide 24 3",
                                   "parts request [24, 3]", "parts response [8]",
                                   "server response divideResponse 8", "client response divideResponse 8",
                                   "client request divide 2 2", "server request divide 4 2",
                                   "parts request [4, 2]", "parts response [2]",
                                   "server response divideResponse 2", "client response divideResponse 2"), SEEN);
        // Once the factory is deregistered no handler runs: 12 / 3 gives 4 and nothing is
        // recorded.
        bus.deregisterHandlerFactory(f);
        SEEN.clear();
        assertEquals(4, calc.divide(12, 3));
        assertEquals(Collections.emptyList(), SEEN);
    }

    @Test
    public void replyValuesChangedThroughGetMessageByServerAndClientHandlersReachTheCaller() throws Exception {
        bus.registerHandlerFactory(new Factory("outer", places("client", "")));
        bus.registerHandlerFactory(new Factory("raise", places("client", "raise", "server", "raise")));
        assertEquals(6, calc.divide(12, 3));
        // The first three entries are request lines. The reply goes from the servant's 4 to 5 at
        // the server and to 6 at the client, and each client handler records what the one before
        // it changed.
        assertEquals(SEEN.toString(), Arrays.asList("server response divideResponse 4",
                                                    "client response divideResponse 5 by server",
                                                    "client response divideResponse 6 by server client"),
                     SEEN.subList(3, 6));
    }

    @Test
    public void clientHandlerThatOnlyReadsTheRequestLeavesTheServantsReply() throws Exception {
        bus.registerHandlerFactory(new Factory("read", places("client", "read")));
        // Reading the request must not alter the divide reply or the stamp call, whose parts
        // travel as attachments.
        assertEquals(4, calc.divide(12, 3));
        assertEquals("memo: plain text", calc.stamp("memo", "plain text"));
    }

    @Test
    public void requestThatAClientHandlerSetsAndCannotBeWrittenFailsTheCall() throws Exception {
        bus.registerHandlerFactory(new Factory("attach", places("client", "attach")));
        try {
            calc.divide(12, 3);
            fail();
        } catch (JAXRPCException e) {
            assertTrue(String.valueOf(e.getLinkedCause()), e.getLinkedCause() instanceof SOAPException);
        }
    }

    @Test
    public void handlerThatEndsTheChainStopsTheCall() throws Exception {
        // The client answers the call itself, so the empty-task server Recorder never records
        // anything.
        HandlerFactory f = new Factory("answer", places("client", "answer", "server", ""));
        bus.registerHandlerFactory(f);
        assertEquals(99, calc.divide(12, 3));
        assertEquals(Arrays.asList("client request divide 12 3", "client response divideResponse 99"), SEEN);
        bus.deregisterHandlerFactory(f);
        SEEN.clear();
        // Stopping at the server message level means parts never sees the call; the server records
        // its request and an empty response, and the caller gets a RemoteException.
        f = new Factory("stop", places("server", "stop", "parts", ""));
        bus.registerHandlerFactory(f);
        try {
            calc.divide(12, 3);
            fail();
        } catch (RemoteException e) {
            assertEquals(Arrays.asList("server request divide 12 3", "server response"), SEEN);
        }
        bus.deregisterHandlerFactory(f);
        SEEN.clear();
        // Stopping at parts gives an error mentioning "stopped", whose message also reaches the
        // parts handler's handleFault.
        bus.registerHandlerFactory(new Factory("parts", places("parts", "stop")));
        try {
            calc.divide(12, 3);
            fail();
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("stopped"));
            assertEquals(Arrays.asList("parts request [12, 3]", "parts fault " + e.getCause().getMessage()), SEEN);
        }
    }

    @Test
    public void clientRequestHandlerChangesWhatTheServantSeesAndSeesTheReplyAndFaults() throws Exception {
        // The client request handler doubles 12 to 24 before the servant sees it; with 5 / 0 the
        // fault reports the doubled dividend of 10.
        bus.registerHandlerFactory(new Factory("calls", places("calls", "double", "parts", "")));
        assertEquals(8, calc.divide(12, 3));
        assertEquals(Arrays.asList("calls request [12, 3]", "parts request [24, 3]", "parts response [8]",
                                   "calls response [8]"), SEEN);
        try {
            calc.divide(5, 0);
            fail();
        } catch (DivisionFault e) {
            assertEquals(10, e.getDividend());
            assertEquals("calls fault", SEEN.get(SEEN.size() - 1));
        }
    }

    @Test
    public void clientRequestHandlerThatEndsTheChainAnswersTheCall() throws Exception {
        // The request returns false, so the response sees the null quotient [null] before "answer"
        // sets it to 99.
        bus.registerHandlerFactory(new Factory("answer", places("calls", "answer", "parts", "")));
        assertEquals(99, calc.divide(12, 3));
        assertEquals(Arrays.asList("calls request [12, 3]", "calls response [null]"), SEEN);
    }

    @Test
    public void faultsReachTheHandlersAndTheCallerAsFaults() throws Exception {
        bus.registerHandlerFactory(new Factory("faults", places("server", "", "parts", "")));
        try {
            calc.divide(5, 0);
            fail();
        } catch (DivisionFault e) {
            assertEquals(5, e.getDividend());
            assertEquals(Arrays.asList("server request divide 5 0", "parts request [5, 0]"), SEEN.subList(0, 2));
            // The server message handler records a fault whose exception message starts with
            // "Fault".
            assertTrue(SEEN.toString(), ((String) SEEN.get(2)).startsWith("server fault Fault"));
        }
        SEEN.clear();
        try {
            calc.echo("");
            fail();
        } catch (RemoteException e) {
            // A non-declared servant failure reaches both the caller and the parts handler under
            // the message "nothing to echo".
            assertEquals("nothing to echo", e.getCause().getMessage());
            assertTrue(SEEN.toString(), SEEN.contains("parts fault nothing to echo"));
        }
    }

    @Test
    public void failureOfAServerHandlerReachesTheCallerAsAFault() throws Exception {
        // The server Recorder throws on the request, and the failure comes back to the caller as a
        // RemoteException cause.
        bus.registerHandlerFactory(new Factory("fail", places("server", "fail")));
        try {
            calc.divide(5, 1);
            fail();
        } catch (RemoteException e) {
            assertEquals("handler failed", e.getCause().getMessage());
        }
    }
}
