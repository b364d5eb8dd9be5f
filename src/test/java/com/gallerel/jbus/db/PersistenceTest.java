package com.gallerel.jbus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.common.i18n.ProductException;
import com.gallerel.jbus.db.collection.PersistentList;
import com.gallerel.jbus.db.collection.PersistentMap;
import com.gallerel.jbus.db.collection.SerialPersistentList;
import com.gallerel.jbus.db.collection.StringSerialPersistentMap;
import com.gallerel.jbus.db.collection.StringXMLPersistentMap;
import com.gallerel.jbus.db.collection.XMLDataHandler;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.types.order.Order;
import com.gallerel.jbus.util.XMLUtilsTest;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Persistent maps and lists in a database environment (job 18). */
public class PersistenceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NativeBus bus(String... lines) throws Exception {
        String[] all = Arrays.copyOf(lines, lines.length + 1);
        all[lines.length] = "plugins:artix:db:home=" + tmp.getRoot().getPath() + "/home";
        return Databases.bus(tmp.getRoot(), all);
    }

    @Test
    public void theManagerNeedsALicence() throws Exception {
        try {
            new DatabaseManager(bus());
            fail("no licence, yet a manager");
        } catch (ProductException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("artix_ha_qos"));
        }
    }

    @Test
    public void aMapKeepsItsEntriesAcrossAReopen() throws Exception {
        NativeBus bus = bus();
        DatabaseManager manager = Databases.open(bus);
        PersistentMap map = new PersistentMap("prices", manager, Databases.TEXT, Databases.TEXT);
        map.put("tea", "3");
        map.put("coffee", "4");
        Iterator i = map.entrySet().iterator();
        Map seen = new TreeMap();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            seen.put(e.getKey(), e.getValue());
        }
        DatabaseManager.closeIterator(i);
        assertEquals("{coffee=4, tea=3}", seen.toString());
        map.close();
        manager.close();

        manager = Databases.open(bus);
        map = new PersistentMap("prices", manager, Databases.TEXT, Databases.TEXT);
        assertEquals("3", map.get("tea"));
        assertEquals("4", map.get("coffee"));
        manager.close();
    }

    @Test
    public void aListKeepsItsOrderThroughInsertAndRemove() throws Exception {
        DatabaseManager manager = Databases.open(bus());
        PersistentList list = new PersistentList("queue", manager, Databases.TEXT);
        list.add("a");
        list.add("c");
        list.add(1, "b");
        list.add("d");
        assertEquals("a", list.remove(0));
        assertEquals(Arrays.asList("b", "c", "d"), Arrays.asList(list.toArray()));
        manager.close();
    }

    @Test
    public void anXMLMapGivesBackTheSchemaTypedObjectItStored() throws Exception {
        DatabaseManager manager = Databases.open(bus());
        String wsdl = getClass().getResource("/com/gallerel/jbus/types/order.wsdl").toString();
        XMLDataHandler xml = new XMLDataHandler(new QName("http://types.jbus.gallerel.com/order", "order"),
                                                Order.QNAME, Order.class, wsdl);
        StringXMLPersistentMap orders = new StringXMLPersistentMap("orders", manager, xml);
        Order order = XMLUtilsTest.order();
        orders.put("o-17", order);
        assertEquals(order, orders.get("o-17"));
        manager.close();
    }

    @Test
    public void aSecondEnvironmentOnTheSameHomeIsRefused() throws Exception {
        NativeBus bus = bus();
        DatabaseManager manager = Databases.open(bus);
        try {
            Databases.open(bus);
            fail("two environments on one home");
        } catch (DatabaseException e) {
            assertEquals(DatabaseMessages.DB_ENV_ALREADY_INUSE.getLocalMessage(), e.getMessage());
        }
        manager.close();
        Databases.open(bus).close();
    }

    /** Another process on a home: holds the lock file args[0] until its input ends. */
    public static void main(String[] args) throws Exception {
        new RandomAccessFile(args[0], "rw").getChannel().lock(0, 2000, false);
        System.out.println("locked");
        System.in.read();
    }

    @Test
    public void anEnvironmentLockedByAnotherProcessIsRefused() throws Exception {
        NativeBus bus = bus();
        new File(tmp.getRoot(), "home").mkdir();
        Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), getClass().getName(), tmp.getRoot() + "/home/lock").start();
        try {
            other.getInputStream().read();
            Databases.open(bus);
            fail("two processes on one home");
        } catch (DatabaseException e) {
            assertEquals(DatabaseMessages.DB_ENV_ALREADY_INUSE.getLocalMessage(), e.getMessage());
        } finally {
            other.destroy();
        }
    }

    @Test
    public void checkpointsRecurWhileTheEnvironmentIsOpen() throws Exception {
        DatabaseManager manager = Databases.open(bus("plugins:artix:db:checkpoint_period=100"));
        File log = new File(tmp.getRoot(), "home/00000000.jdb");
        Thread.sleep(500);
        long size = log.length();
        Thread.sleep(500);
        assertTrue(log.length() > size);
        manager.close();
    }

    @Test
    public void serializedValuesAreReadBackThroughTheStoredClassCatalog() throws Exception {
        NativeBus bus = bus();
        DatabaseManager manager = Databases.open(bus);
        new StringSerialPersistentMap("born", manager, Date.class).put("ada", new Date(1000L));
        new SerialPersistentList("sizes", manager, Integer.class).add(Integer.valueOf(7));
        manager.close();

        manager = Databases.open(bus);
        assertEquals(new Date(1000L), new StringSerialPersistentMap("born", manager, Date.class).get("ada"));
        assertEquals(Integer.valueOf(7), new SerialPersistentList("sizes", manager, Integer.class).get(0));
        manager.close();
    }

    @Test
    public void faultyConfigurationStopsTheEnvironment() throws Exception {
        String[] faults = {"plugins:artix:db:replicas=a=localhost:1", "plugins:artix:db:priority=high"};
        for (int i = 0; i < faults.length; i++) {
            try {
                Databases.open(bus(faults[i]));
                fail(faults[i]);
            } catch (DatabaseException e) {
                assertTrue(e.getMessage(), i > 0 || e.getMessage().contains("Replica name not specified"));
            }
        }
    }
}
