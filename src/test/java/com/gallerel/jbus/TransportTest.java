/*
 * Tests a transport factory that the bus uses for addresses of the "mine" scheme, carrying calls
 * between a client stub and a servant in the same process. Client.invoke looks up the Server
 * stored in SERVERS under its address and hands it the request bytes. Server.call records the
 * request, queues a work item that dispatches it through the bus callback, and waits for the reply
 * that postDispatch puts on its queue. CARRIED collects request and reply text in order, and
 * EVENTS collects server lifecycle calls; both are cleared before each test.
 */
package com.gallerel.jbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.calc.Calc;
import com.gallerel.jbus.calc.CalcImpl;
import com.gallerel.jbus.calc.DivisionFault;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.servants.SingleInstanceServant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;
import javax.xml.rpc.handler.MessageContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A Java transport for protocol "mine" carrying calls between a client and a servant (job 12). */
public class TransportTest {

    /** The messages carried, as text, and the transport calls made, in order. */
    static final List CARRIED = new CopyOnWriteArrayList();
    static final List EVENTS = new CopyOnWriteArrayList();
    /** address -> the server transport activated there */
    static final Map SERVERS = new ConcurrentHashMap();

    /**
     * A new bus is initialized before each test and shut down after it.
     */
    NativeBus bus;
    String wsdl;

    @Before
    public void start() throws Exception {
        CARRIED.clear();
        EVENTS.clear();
        // A fresh temporary copy for each test, so a test that points wsdl at another address
        // leaves the others alone.
        wsdl = wsdl("mine://calc");
        bus = NativeBus.initialize(new String[0], null);
    }

    /** A copy of calc.wsdl whose port has the address given. */
    static String wsdl(String address) throws Exception {
        File copy = File.createTempFile("calc-mine", ".wsdl");
        copy.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get(ServantTest.WSDL.toURI())), "UTF-8");
        // Every occurrence of the HTTP address in calc.wsdl becomes the given address, so the port
        // is served through this transport.
        Files.write(copy.toPath(), text.replace("http://localhost/calc", address).getBytes("UTF-8"));
        return copy.toURI().toString();
    }

    @After
    public void stop() throws Exception {
        bus.shutdown(true);
    }

    Calc serve() throws Exception {
        // Registers a CalcImpl servant on CalcPort, then builds a stub for that port from the same
        // WSDL copy.
        bus.registerServant(new SingleInstanceServant(new CalcImpl(), wsdl, bus), ServantTest.SERVICE, "CalcPort");
        return (Calc) bus.createClient(new java.net.URL(wsdl), ServantTest.SERVICE, "CalcPort", Calc.class);
    }

    /**
     * Gives the bus a new Client or Server for each request and records only the destruction of
     * server transports, which is the last event expected at deregistration.
     */
    static class Factory implements TransportFactory {
        public ClientTransport createClientTransport() {
            return new Client();
        }

        public void destroyClientTransport(ClientTransport t) {
        }

        public ThreadingModel getClientThreadingModel() {
            return ThreadingModel.MULTI_THREADED;
        }

        public ServerTransport createServerTransport() throws TransportException {
            return new Server();
        }

        public void destroyServerTransport(ServerTransport t) {
            EVENTS.add("destroyed");
        }

        public ServerTransportPolicies getServerTransportPolicies() {
            return null;
        }
    }

    /** Hands the request to the server transport at its address, and waits for the reply. */
    static class Client implements ClientTransport {
        /**
         * Set from the port's address by initialize, and used as the key into SERVERS on every
         * call.
         */
        String address;

        public void initialize(String address, QName port, String bindingID) {
            this.address = address;
        }

        public void connect() {
        }

        public void disconnect() {
        }

        public OutputStream getOutputStream(MessageContext ctx) {
            // invoke casts the stream back to ByteArrayOutputStream, so the bus must pass in the
            // stream returned here.
            return new ByteArrayOutputStream();
        }

        public InputStream invoke(OutputStream data, MessageContext ctx) throws TransportException {
            // No server is found after deregistration or after a test clears SERVERS; the
            // TransportException then reaches the stub's caller as the cause of a RemoteException.
            Server server = (Server) SERVERS.get(address);
            if (server == null) {
                throw new TransportException("Nothing listens at " + address);
            }
            byte[] reply = server.call(((ByteArrayOutputStream) data).toByteArray(), true);
            // Server.call has already recorded the request, so CARRIED alternates: request, then
            // reply.
            CARRIED.add(new String(reply));
            return new ByteArrayInputStream(reply);
        }

        /**
         * Passes false so call returns without waiting; only the request is recorded for a one-way
         * call.
         */
        public void invokeOneway(OutputStream data, MessageContext ctx) throws TransportException {
            ((Server) SERVERS.get(address)).call(((ByteArrayOutputStream) data).toByteArray(), false);
        }
    }

    /** Dispatches each request through the bus's work queue; the reply comes back through postDispatch. */
    static class Server implements ServerTransport {
        String address;
        TransportCallback callback;
        WorkQueue queue;
        /**
         * One queue serves every call to this server, and replies are taken in the order
         * postDispatch offers them.
         */
        final BlockingQueue replies = new LinkedBlockingQueue();

        public void activate(String address, QName port, String busID, TransportCallback cb, WorkQueue wq)
            throws TransportException {
            // Any address containing "refused" fails activation; the last test uses this to make
            // servant registration fail.
            if (address.contains("refused")) {
                throw new TransportException("refused");
            }
            this.address = address;
            callback = cb;
            queue = wq;
            // Publishes this server so Client.invoke can find it by address.
            SERVERS.put(address, this);
            EVENTS.add("activated " + address + " " + port.getLocalPart());
        }

        byte[] call(byte[] request, boolean twoWay) throws TransportException {
            CARRIED.add(new String(request));
            // The context is read on the calling thread and captured by the work item, which hands
            // the same context to dispatch.
            MessageContext ctx = callback.getCurrentContext();
            queue.enqueueImmediate(new WorkItem() {
                public void execute() {
                    callback.dispatch(new ByteArrayInputStream(request), ctx);
                }

                public void destroy() {
                }
            });
            try {
                // A two-way call blocks until postDispatch offers the reply or ten seconds pass,
                // in which case poll gives null; a one-way call returns null at once.
                return twoWay ? (byte[]) replies.poll(10, TimeUnit.SECONDS) : null;
            } catch (InterruptedException e) {
                throw new TransportException(e);
            }
        }

        public void run() {
        }

        public OutputStream getOutputStream(MessageContext ctx) {
            return new ByteArrayOutputStream();
        }

        public void postDispatch(OutputStream os, MessageContext ctx) {
            // Wakes the call waiting in call with the reply bytes.
            replies.offer(((ByteArrayOutputStream) os).toByteArray());
        }

        public void deactivate() {
            // Once removed, later calls to this address get "Nothing listens at".
            SERVERS.remove(address);
            EVENTS.add("deactivated");
        }

        public void shutdown() {
            EVENTS.add("shut down");
        }
    }

    @Test
    public void transportOfTheProtocolCarriesCallsUntilDeregistered() throws Exception {
        bus.registerTransportFactory("mine", new Factory());
        Calc calc = serve();
        assertEquals(4, calc.divide(12, 3));
        assertEquals(3, calc.divide(9, 3));
        // Two calls, each with a request and a reply: four entries, with index 0 the first request
        // and index 3 the second reply.
        assertEquals(4, CARRIED.size());
        assertTrue((String) CARRIED.get(0), ((String) CARRIED.get(0)).matches("(?s)<.*Envelope.*<.*divide.*>12<.*>3<.*"));
        assertTrue((String) CARRIED.get(3), ((String) CARRIED.get(3)).matches("(?s)<.*Envelope.*<.*divideResponse.*>3<.*"));
        bus.deregisterTransportFactory("mine");
        assertEquals("[activated mine://calc CalcPort, deactivated, shut down, destroyed]", EVENTS.toString());
        CARRIED.clear();
        // The call still returns 2 but CARRIED stays empty, so after deregistration calls no
        // longer go through this transport.
        assertEquals(2, calc.divide(4, 2));
        assertEquals(0, CARRIED.size());
    }

    @Test
    public void anEndpointAddressSetOnTheStubIsWhereTheTransportCarriesCalls() throws Exception {
        bus.registerTransportFactory("mine", new Factory());
        Calc calc = serve();
        // Moves the server to another key, so only a stub that uses the new address can reach it.
        SERVERS.put("mine://elsewhere", SERVERS.remove("mine://calc"));
        ((Stub) calc)._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, "mine://elsewhere");
        assertEquals(4, calc.divide(12, 3));
        // One request and one reply.
        assertEquals(2, CARRIED.size());
        try {
            // another stub on the same thread keeps the WSDL's address
            ((Calc) bus.createClient(new java.net.URL(wsdl), ServantTest.SERVICE, "CalcPort", Calc.class)).divide(6, 3);
            fail();
        } catch (RemoteException e) {
            assertTrue(e.getCause().getMessage().contains("Nothing listens at mine://calc"));
        }
    }

    @Test
    public void faultsAndOneWayCallsTravelThroughTheTransport() throws Exception {
        Calc calc = serve();
        // The factory is registered after the servant and stub, yet the calls below still go
        // through it.
        bus.registerTransportFactory("mine", new Factory());
        try {
            calc.divide(5, 0);
            fail();
        } catch (DivisionFault e) {
            assertEquals(5, e.getDividend());
        }
        try {
            calc.echo("");
            fail();
        } catch (RemoteException e) {
            assertEquals("nothing to echo", e.getCause().getMessage());
        }
        calc.note("carried");
        assertEquals("carried", CalcImpl.NOTES.poll(5, TimeUnit.SECONDS));
        // 2 for the fault (request and reply), 2 for the failed echo and 1 for the one-way note:
        // 5.
        assertEquals(5, CARRIED.size());
    }

    @Test
    public void transportFailuresReachTheCallerAndTheServantsRegistration() throws Exception {
        bus.registerTransportFactory("mine", new Factory());
        Calc calc = serve();
        // With no servers known, the next call fails inside Client.invoke.
        SERVERS.clear();
        try {
            calc.divide(4, 2);
            fail();
        } catch (RemoteException e) {
            assertTrue(e.toString(), e.toString().contains("Nothing listens at mine://calc"));
        }
        // Activation at this address throws, so the registration below must fail.
        wsdl = wsdl("mine://refused");
        // The earlier registration of the service is removed before it is registered again with
        // the refused address.
        bus.removeServant(ServantTest.SERVICE);
        try {
            bus.registerServant(new SingleInstanceServant(new CalcImpl(), wsdl, bus), new QName(ServantTest.NS,
                                "CalcService"), "CalcPort");
            fail();
        } catch (BusException e) {
            assertTrue(e.toString(), e.toString().contains("refused"));
        }
    }
}
