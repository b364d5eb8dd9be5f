/*
 * Tests uddi: URLs end to end. A one-time setup writes a WSDL file and a registry entries file,
 * starts UddiRegistry on a free local port, and initializes a NativeBus whose configuration loads
 * the uddi plug-in. The tests then open uddi: URLs built on the registry's inquiry address: a
 * known tModel yields the WSDL text, a query without tmodelname is refused by both the URL
 * constructor and servant registration, and an unknown tModel or an unreachable registry fails the
 * read.
 */
package com.gallerel.jbus.uddi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.calc.CalcImpl;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.servants.SingleInstanceServant;
import com.gallerel.jbus.util.UddiRegistry;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.namespace.QName;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UddiPlugInTest {

    private static final String WSDL = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" name=\"Stock\"/>";

    private static NativeBus bus;
    private static String inquiry;

    @BeforeClass
    public static void startBusAndRegistry() throws Exception {
        File wsdl = File.createTempFile("stock", ".wsdl");
        wsdl.deleteOnExit();
        Files.writeString(wsdl.toPath(), WSDL);
        File entries = File.createTempFile("uddi", ".entries");
        entries.deleteOnExit();
        // Two entries share the tModel StockQuote; the second points at a file that is never
        // written, so getting the written WSDL text back shows the first entry was the one used.
        Files.writeString(entries.toPath(), "# tModel name=WSDL address\nStockQuote=" + wsdl.toURI() + "\n"
            + "StockQuote=" + new File(wsdl.getPath() + ".second").toURI() + "\n");
        int port = freePort();
        UddiRegistry.main(new String[] {entries.getPath(), String.valueOf(port)});
        // The uddi: scheme wraps the registry's HTTP inquiry address; tests append a query such as
        // ?tmodelname=StockQuote.
        inquiry = "uddi:http://127.0.0.1:" + port + "/uddi/inquiry";

        File configuration = File.createTempFile("uddi", ".cfg");
        configuration.deleteOnExit();
        Files.writeString(configuration.toPath(), "java_plugins=uddi\n"
            + "plugins:uddi:classname=com.gallerel.jbus.uddi.UddiPlugInFactory\n");
        bus = NativeBus.initialize(new String[] {"-BUSconfig", configuration.getPath()}, null);
    }

    private static int freePort() throws IOException {
        // The socket asks for port 0 and reads back the port the system chose; closing it leaves
        // that port unbound for the caller.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @AfterClass
    public static void shutdown() throws Exception {
        bus.shutdown(true);
    }

    @Test
    public void aUddiUrlOpensTheFirstWsdlTheRegistryHoldsForItsTModel() throws Exception {
        try (InputStream in = new URL(inquiry + "?tmodelname=StockQuote").openStream()) {
            assertEquals(WSDL, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aUddiUrlWithoutTModelNameIsRefused() throws Exception {
        for (String query : new String[] {"", "?servicename=StockQuote"}) {
            try {
                new URL(inquiry + query);
                fail("accepted " + query);
            } catch (MalformedURLException e) {
                // The refusal surfaces as a MalformedURLException whose cause is an
                // IllegalArgumentException.
                assertTrue(e.getCause() instanceof IllegalArgumentException);
            }
        }
        try {
            bus.registerServant(new SingleInstanceServant(new CalcImpl(), inquiry + "?servicename=Calc", bus),
                                new QName("http://jbus.gallerel.com/calc", "CalcService"), "CalcPort");
            fail("servant registered");
        } catch (BusException e) {
            // Registering a servant at such an address fails the same way, as a BusException
            // naming the missing tmodelname.
            assertTrue(e.toString(), e.toString().contains("Invalid query, no tmodelname"));
        }
    }

    @Test
    public void aTModelTheRegistryLacksOrAnUnreachableRegistryFailsTheRead() throws Exception {
        try {
            new URL(inquiry + "?tmodelname=Unknown").openStream();
            fail("unknown tModel opened");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Can not locate WSDL using URL: "));
        }
        try {
            // A fresh free port has nothing listening, so the connection to it is refused.
            new URL("uddi:http://127.0.0.1:" + freePort() + "/uddi/inquiry?tmodelname=StockQuote").openStream();
            fail("unreachable registry answered");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
        }
    }
}
