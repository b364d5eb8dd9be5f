/*
 * Tests the native bus and BusImpl end to end: starting and stopping, blocking run, event
 * listeners and cache, the registry, configuration files and Java plug-ins, and services. Plug-ins
 * named in a configuration file are built by the bus from a class name, so Recorder instances
 * report to the static CALLS list rather than to the test. Each test initializes its own bus and
 * shuts it down. Files and sources each test needs are written under the TemporaryFolder, and the
 * last test runs a bus in a child JVM so it can observe what happens when that VM exits.
 */
package com.gallerel.jbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.calc.Calc;
import com.gallerel.jbus.calc.CalcImpl;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.runtime.BusImpl;
import com.gallerel.jbus.servants.SingleInstanceServant;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.tools.ToolProvider;
import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starting, running and stopping a bus, its events and its configuration (jobs 1, 14, 23). */
public class BusTest {

    /**
     * Static because the bus, not the test, creates each Recorder. Synchronized so adds from the
     * bus's threads don't interleave. The configuration test clears it before initializing.
     */
    static final List CALLS = Collections.synchronizedList(new ArrayList());

    /**
     * A fresh directory per test, deleted afterwards, for configuration files, generated sources
     * and compiled classes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A Java plug-in that records what the bus does with it. */
    public static class Recorder extends BusPlugIn {
        Recorder(Bus bus) {
            super(bus);
        }

        public void busInit() {
            CALLS.add("init");
        }

        public void busShutdown() {
            CALLS.add("shutdown");
        }

        void destroy() {
            CALLS.add("destroy");
        }
    }

    /** The Recorder's factory, which destroys the plug-in it made. */
    public static class RecorderFactory implements BusPlugInFactory {
        public BusPlugIn createBusPlugIn(Bus bus) {
            return new Recorder(bus);
        }

        /**
         * The cast assumes this factory only receives plug-ins it created itself.
         */
        public void destroyBusPlugIn(BusPlugIn plugIn) {
            ((Recorder) plugIn).destroy();
        }
    }

    @Test
    public void busRunsUntilShutDownFromAnotherThread() throws Exception {
        Hashtable props = new Hashtable();
        props.put("colour", "green");
        // Initialize takes command-line arguments and a property table, and getProperty reads the
        // table back.
        final NativeBus bus = NativeBus.initialize(new String[0], props);
        assertEquals("green", bus.getProperty("colour"));
        // run blocks the calling thread until shutdown, so it gets its own thread. The checked
        // BusException is rethrown unchecked because Thread.run cannot declare it.
        Thread runner = new Thread() {
            public void run() {
                try {
                    bus.run();
                } catch (BusException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        runner.start();
        // If the thread is still alive after 300 ms, run is blocking rather than returning at
        // once.
        runner.join(300);
        assertTrue(runner.isAlive());
        // Shutdown from another thread must end run, and the runner is given up to 5 s to finish.
        bus.shutdown(true);
        runner.join(5000);
        assertFalse(runner.isAlive());
        // After shutdown, the native bus pointer is reset to zero.
        assertEquals(0, bus.getCppBusPtr());
    }

    @Test
    public void busWhoseRunFailsIsNotKeptForTheExit() throws Exception {
        NativeBus bus = NativeBus.initialize(new String[0], null);
        // With the interrupt flag set before it starts, run is expected to fail with BusException.
        Thread.currentThread().interrupt();
        try {
            bus.run();
            fail();
        } catch (BusException e) {
            bus.shutdown(true);
        }
        // The loop allows up to 50 collections with 20 ms pauses, about 1 s. A cleared reference
        // shows nothing kept a strong reference to a bus whose run failed.
        WeakReference ref = new WeakReference(bus);
        bus = null;
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(ref.get());
    }

    @Test
    public void listenersGetTheEventsTheirFilterAccepts() throws Exception {
        NativeBus bus = NativeBus.initialize(new String[0], null);
        final List got = new ArrayList();
        // The listener records event IDs, and its filter passes only IDs starting with "a.".
        BusEventListener listener = e -> got.add(e.getID());
        bus.addListener(listener, e -> e.getID().startsWith("a."));
        bus.sendEvent(new BusEvent(this, "a.one"));
        bus.sendEvent(new BusEvent(this, "b.two"));
        assertEquals(Arrays.asList("a.one"), got);
        // an event that nobody takes waits in the cache
        assertEquals(1, bus.getEventCache().flushEvents("b.two").size());
        bus.removeListener(listener);
        bus.sendEvent(new BusEvent(this, "a.three"));
        // After removeListener, "a.three" is not delivered, so the list still holds one entry.
        assertEquals(1, got.size());
        // The registry stores any object under a name and returns that same object.
        bus.getRegistry().registerEntry("thing", got);
        assertEquals(got, bus.getRegistry().getEntry("thing"));
        bus.shutdown(true);
    }

    @Test
    public void configurationFileIsReadAndItsJavaPlugInsLoaded() throws Exception {
        File cfg = tmp.newFile("bus.cfg");
        // The format shown here: '#' starts a comment line, spaces around '=' are ignored, list
        // values are split at commas and trimmed ("alpha, beta" gives alpha and beta),
        // plugins:<name>:classname names the factory, and java_plugins lists which plug-ins to
        // load.
        Files.write(cfg.toPath(), Arrays.asList(
            "# bus settings", "greeting = hello", "hosts=alpha, beta",
            "plugins:recorder:classname=" + RecorderFactory.class.getName(),
            "plugins:second:classname=" + RecorderFactory.class.getName(), "java_plugins=recorder,second"));
        CALLS.clear();
        NativeBus bus = NativeBus.initialize(new String[] {"-BUSconfig", cfg.getPath()}, null);
        Configuration conf = bus.getConfiguration();
        assertEquals("hello", conf.getString("greeting"));
        assertArrayEquals(new String[] {"alpha", "beta"}, conf.getList("hosts"));
        assertNull(conf.getString("missing"));
        // Initialize calls busInit on both plug-ins before returning.
        assertEquals(Arrays.asList("init", "init"), CALLS);
        bus.shutdown(true);
        // Shutdown handles one plug-in at a time: busShutdown, then the factory's
        // destroyBusPlugIn, before moving to the next plug-in.
        assertEquals(Arrays.asList("init", "init", "shutdown", "destroy", "shutdown", "destroy"), CALLS);
    }

    @Test
    public void aJavaPlugInIsLoadedFromItsClassLoaderEnvironment() throws Exception {
        File dir = tmp.newFolder("ce");
        File src = new File(dir, "Factory.java");
        // The generated factory is compiled into ce/classes, which is not on the test classpath.
        // It puts its own class loader in the registry so the test can inspect it.
        Files.writeString(src.toPath(), "package ceplug; import com.gallerel.jbus.*;"
            + " public class Factory implements BusPlugInFactory {"
            + " public BusPlugIn createBusPlugIn(Bus bus) throws BusException {"
            + " bus.getRegistry().registerEntry(\"ceplug\", getClass().getClassLoader());"
            + " return new BusPlugIn(bus) { public void busInit() {} public void busShutdown() {} }; }"
            + " public void destroyBusPlugIn(BusPlugIn p) {} }");
        // The compiler returns 0 on success. The test classpath lets the source see the jbus
        // types.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
            System.getProperty("java.class.path"), "-d", new File(dir, "classes").getPath(), src.getPath()));
        // The path in ce.xml is relative to the directory holding ce.xml.
        Files.writeString(new File(dir, "ce.xml").toPath(), "<ce><path>classes/</path></ce>");
        File cfg = tmp.newFile("bus.cfg");
        // CE_Name links the plug-in to a class loader environment, and that environment's FileName
        // points at ce.xml.
        Files.write(cfg.toPath(), Arrays.asList("java_plugins=ceplug", "plugins:ceplug:classname=ceplug.Factory",
            "plugins:ceplug:CE_Name=plugins_ce", "ce:plugins_ce:FileName=" + new File(dir, "ce.xml").getPath()));
        NativeBus bus = NativeBus.initialize(new String[] {"-BUSconfig", cfg.getPath()}, null);
        ClassLoader loader = (ClassLoader) bus.getRegistry().getEntry("ceplug");
        // A parent equal to the test's loader shows the bus built a child loader over classes/ for
        // the plug-in.
        assertEquals(getClass().getClassLoader(), loader.getParent());
        bus.shutdown(true);
    }

    @Test(expected = BusException.class)
    public void missingConfigurationFileFailsInitialize() throws Exception {
        // A -BUSconfig path that does not exist makes initialize throw.
        NativeBus.initialize(new String[] {"-BUSconfig", new File(tmp.getRoot(), "none").getPath()}, null);
    }

    @Test(expected = BusException.class)
    public void registryRefusesADuplicateName() throws Exception {
        NativeBus bus = NativeBus.initialize(new String[0], null);
        try {
            bus.getRegistry().registerEntry("x", "1");
            bus.getRegistry().registerEntry("x", "2");
        } finally {
            bus.shutdown(true);
        }
    }

    @Test
    public void busImplServesAServiceRegisteredAgainAndGivesItsInitializeProperties() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a port that was free a moment ago.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Hashtable props = new Hashtable();
        props.put("colour", "green");
        Bus bus = BusImpl.initialize(new String[] {"-ORBPersistentServerPort", String.valueOf(port),
                                                   "-ORBServerHost", "127.0.0.1"}, props);
        try {
            assertEquals("green", bus.getProperty("colour"));
            URL wsdl = Calc.class.getResource("calc.wsdl");
            QName service = new QName("http://jbus.gallerel.com/calc", "CalcService");
            bus.registerServant(new SingleInstanceServant(new CalcImpl(), wsdl.toString(), bus), service, "CalcPort");
            // After removeServant, registering the service again must succeed.
            bus.removeServant(service);
            bus.registerServant(new SingleInstanceServant(new CalcImpl(), wsdl.toString(), bus), service, "CalcPort");
            Calc calc = (Calc) bus.createClient(wsdl, service, "CalcPort", Calc.class);
            // The call goes through the client proxy to CalcImpl: 12 / 3 = 4.
            assertEquals(4, calc.divide(12, 3));
        } finally {
            bus.shutdown(true);
        }
    }

    @Test
    public void busImplRunningWhenTheVMExitsIsShutDown() throws Exception {
        File main = tmp.newFile("Exit.java");
        // The child program starts run on a second thread and calls System.exit while run is
        // active. Its shutdown hook waits up to 5 s for the runner, then prints "shut" or "not
        // shut".
        Files.writeString(main.toPath(), "import com.gallerel.jbus.*; public class Exit {"
            + " public static void main(String[] a) throws Exception {"
            + " Bus bus = com.gallerel.jbus.runtime.BusImpl.initialize(a, null); bus.registerServant(new"
            + " com.gallerel.jbus.servants.SingleInstanceServant(new com.gallerel.jbus.calc.CalcImpl(), \""
            + Calc.class.getResource("calc.wsdl") + "\", bus), new javax.xml.namespace.QName("
            + "\"http://jbus.gallerel.com/calc\", \"CalcService\"), \"CalcPort\");"
            + " Thread runner = new Thread(() -> { try { bus.run(); } catch (BusException e) { } }); runner.start();"
            + " Thread.sleep(500); Runtime.getRuntime().addShutdownHook(new Thread(() -> { try { runner.join(5000);"
            + " } catch (InterruptedException e) { } System.out.println(runner.isAlive() ? \"not shut\" : \"shut\");"
            + " })); System.exit(0); } }");
        // The child gets the same classpath and native library path. Its stderr is discarded, and
        // stdout is read until the child ends.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
            main.getPath(), "-ORBServerHost", "127.0.0.1").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        List lines = Arrays.asList(new String(child.getInputStream().readAllBytes(), "UTF-8").split("\n"));
        // "shut" appears only if run returned during VM exit without anything calling shutdown.
        assertTrue(lines.toString(), lines.contains("shut"));
    }
}
