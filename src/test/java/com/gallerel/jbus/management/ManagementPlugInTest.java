package com.gallerel.jbus.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ntv.NativeBus;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import org.junit.After;
import org.junit.Test;

public class ManagementPlugInTest {

    public interface CounterMBean {
        int getCount();
    }

    /** A managed component that is its own standard MBean. */
    public static class Counter extends NotificationBroadcasterSupport implements CounterMBean, ManagedComponent {
        private ObjectName objectName;

        public int getCount() {
            return 7;
        }

        public Instrumentation getInstrumentation() {
            return null;
        }

        public ObjectName getObjectName() {
            return objectName;
        }

        public void setObjectName(ObjectName objectName) {
            this.objectName = objectName;
        }
    }

    /** Instrumentation whose model comes from WidgetSupport, named by ObjectNameSupport. */
    public static class Widget implements Instrumentation, ObjectNameSupport {
        public int getSize() {
            return 3;
        }

        public String getDomainName() {
            return "Shop";
        }

        public String getType() {
            return "part";
        }

        public String getName() {
            return "w1";
        }

        public Properties getAdditionalKeyValues() {
            Properties extra = new Properties();
            extra.setProperty("colour", "red");
            return extra;
        }
    }

    public static class WidgetSupport implements MBeanInfoGenerator {
        public ModelMBeanInfo getModel(ObjectName objectName, String classname) {
            ModelMBeanAttributeInfo size = new ModelMBeanAttributeInfo("Size", "int", "size", true, false, false,
                new DescriptorSupport("name=Size", "descriptorType=attribute", "getMethod=getSize"));
            ModelMBeanOperationInfo getSize = new ModelMBeanOperationInfo("getSize", "size", null, "int",
                MBeanOperationInfo.INFO, new DescriptorSupport("name=getSize", "descriptorType=operation", "role=getter"));
            return new ModelMBeanInfoSupport(classname, objectName.toString(),
                new ModelMBeanAttributeInfo[] {size}, null, new ModelMBeanOperationInfo[] {getSize}, null);
        }
    }

    public static class WidgetComponent extends Counter {
        private final Instrumentation instrumentation;

        WidgetComponent(Instrumentation instrumentation) {
            this.instrumentation = instrumentation;
        }

        public Instrumentation getInstrumentation() {
            return instrumentation;
        }
    }

    /** Instrumentation without a ...Support class. */
    public static class Gadget implements Instrumentation {
    }

    /** Neither instrumented nor a compliant MBean. */
    public static class Plain implements ManagedComponent {
        public Instrumentation getInstrumentation() {
            return null;
        }

        public ObjectName getObjectName() {
            return null;
        }

        public void setObjectName(ObjectName objectName) {
        }
    }

    private NativeBus bus;

    private NativeBus bus(String configuration) throws Exception {
        File file = File.createTempFile("management", ".cfg");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "java_plugins=uddi,bus_management\n"
            + "plugins:uddi:classname=com.gallerel.jbus.uddi.UddiPlugInFactory\n"
            + "plugins:bus_management:classname=com.gallerel.jbus.management.plugin.ManagementPlugInFactory\n"
            + configuration);
        bus = NativeBus.initialize(new String[] {"-BUSconfig", file.getPath()}, null);
        return bus;
    }

    @After
    public void shutdown() throws Exception {
        if (bus != null) {
            bus.shutdown(true);
        }
    }

    private static List listen(MBeanServer server, ObjectName name) throws Exception {
        final List received = new ArrayList();
        server.addNotificationListener(name, new NotificationListener() {
            public void handleNotification(Notification notification, Object handback) {
                received.add(notification.getType() + " " + notification.getMessage());
            }
        }, null, null);
        return received;
    }

    @Test
    public void aComponentIsManagedWhileItLivesAndListedByTheHtmlAdaptor() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        bus("plugins:bus_management:http_adaptor:enabled=true\nplugins:bus_management:http_adaptor:port=" + port + "\n");
        assertTrue(System.getProperty("java.protocol.handler.pkgs").contains("com.gallerel.jbus"));
        MBeanServer server = (MBeanServer) bus.getRegistry().getEntry(ManagementConstants.MBEAN_SERVER_INTERFACE_NAME);

        Counter counter = new Counter();
        bus.sendEvent(new ManagedComponentCreatedEvent(counter));
        ObjectName name = counter.getObjectName();
        assertEquals("ManagementPlugInTest$Counter", name.getDomain());
        assertEquals(7, server.getAttribute(name, "Count"));
        List received = listen(server, name);
        counter.sendNotification(new ManagedComponentNotification("counter.changed", counter, 1, "now 7"));
        assertEquals(List.of("counter.changed now 7"), received);

        String page = null;
        for (int attempt = 0; page == null; attempt++) {
            try (InputStream in = new URL("http://127.0.0.1:" + port + "/").openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            } catch (java.io.IOException notYetListening) {
                if (attempt == 50) {
                    throw notYetListening;
                }
                Thread.sleep(100);
            }
        }
        assertTrue(page, page.contains("ManagementPlugInTest$Counter"));

        bus.sendEvent(new ManagedComponentRemovedEvent(counter));
        assertFalse(server.isRegistered(name));
    }

    @Test
    public void anInstrumentedComponentIsAModelMBeanNamedByItsObjectNameSupport() throws Exception {
        bus("");
        MBeanServer server = (MBeanServer) bus.getRegistry().getEntry(ManagementConstants.MBEAN_SERVER_INTERFACE_NAME);
        WidgetComponent component = new WidgetComponent(new Widget());
        bus.sendEvent(new ManagedComponentCreatedEvent(component));
        ObjectName name = component.getObjectName();
        assertEquals("Shop:class=" + Widget.class.getName() + ", type=part, name=w1, colour=red", name.toString());
        assertEquals(3, server.getAttribute(name, "Size"));
        List received = listen(server, name);
        component.sendNotification(new ManagedComponentNotification("widget.moved", component, 1, "moved"));
        assertEquals(List.of("widget.moved moved"), received);
    }

    @Test
    public void componentsThatCannotBeRegisteredOrRemovedAreRefused() throws Exception {
        bus("");
        assertRefused(new ManagedComponentCreatedEvent(new WidgetComponent(new Gadget())),
            "The support class " + Gadget.class.getName() + "Support for MBean");
        assertRefused(new ManagedComponentCreatedEvent(new Plain()),
            "The managed component " + Plain.class.getName() + " has no Instrumentation");
        Counter counter = new Counter();
        counter.setObjectName(new ObjectName("Shop:name=counter"));
        bus.sendEvent(new ManagedComponentCreatedEvent(counter));
        Counter twin = new Counter();
        twin.setObjectName(counter.getObjectName());
        assertRefused(new ManagedComponentCreatedEvent(twin), "An MBean named Shop:name=counter is already registered.");
        assertRefused(new ManagedComponentRemovedEvent(twin), "No MBean is registered for the managed component");
    }

    private void assertRefused(ManagedComponentEvent event, String message) {
        try {
            bus.sendEvent(event);
            fail("accepted " + event.getSource());
        } catch (BusException e) {
            assertTrue(e.getMessage(), e instanceof ManagementException && e.getMessage().startsWith(message));
        }
    }

    @Test
    public void aForeignMBeanServerIsAwaitedAndEarlierComponentsAreThenRegistered() throws Exception {
        bus("plugins:bus_management:foreign:mbean_server=true\n");
        Counter counter = new Counter();
        bus.sendEvent(new ManagedComponentCreatedEvent(counter));
        assertNull(bus.getRegistry().getEntry(ManagementConstants.MBEAN_SERVER_INTERFACE_NAME));
        assertNull(counter.getObjectName());

        MBeanServer server = MBeanServerFactory.newMBeanServer();
        bus.sendEvent(new MBeanServerEvent(server));
        assertSame(server, bus.getRegistry().getEntry(ManagementConstants.MBEAN_SERVER_INTERFACE_NAME));
        assertTrue(server.isRegistered(counter.getObjectName()));
        try {
            bus.sendEvent(new MBeanServerEvent(MBeanServerFactory.newMBeanServer()));
            fail("second MBeanServer accepted");
        } catch (BusException e) {
            assertEquals("Duplicate MBeanServer registration not allowed.", e.getMessage());
        }
    }
}
