package com.gallerel.jbus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.db.collection.PersistentMap;
import com.gallerel.jbus.db.collection.SerialPersistentMap;
import com.gallerel.jbus.db.runtime.NativeDatabaseConfig;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A replica group of database environments (job 19). */
public class ReplicationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private DatabaseManager node(String name, int priority, String replicas) throws Exception {
        return Databases.open(Databases.bus(tmp.getRoot(),
            "plugins:artix:db:home=" + tmp.getRoot().getPath() + "/" + name,
            "plugins:artix:db:replicas=" + replicas,
            "plugins:artix:db:replica_name=" + name,
            "plugins:artix:db:priority=" + priority,
            "plugins:artix:db:inter_db_open_sleep_period=200"));
    }

    private static boolean isMaster(DatabaseManager manager) {
        return ((NativeDatabaseConfig) manager.getConfiguration()).getEnvironment().isMaster();
    }

    @Test
    public void theMasterWritesAndAReplicaReadsOnly() throws Exception {
        String replicas = "a=127.0.0.1:" + freePort() + ",b=127.0.0.1:" + freePort();
        DatabaseManager master = node("a", 2, replicas);
        assertTrue(isMaster(master));
        PersistentMap written = new PersistentMap("stock", master, Databases.TEXT, Databases.TEXT);
        written.put("pens", "12");

        DatabaseManager replica = node("b", 1, replicas);
        assertFalse(isMaster(replica));
        PersistentMap read = new PersistentMap("stock", replica, Databases.TEXT, Databases.TEXT);
        assertEquals("12", read.get("pens"));
        try {
            read.put("pens", "0");
            fail("a replica wrote");
        } catch (UnsupportedOperationException e) {
            assertEquals("12", written.get("pens"));
        }
        replica.close();
        master.close();
    }

    @Test
    public void aReplicaRetriesADatabaseItsMasterHasNotMade() throws Exception {
        String replicas = "a=127.0.0.1:" + freePort() + ",b=127.0.0.1:" + freePort();
        DatabaseManager master = node("a", 2, replicas);
        DatabaseManager replica = node("b", 1, replicas);
        long start = System.currentTimeMillis();
        try {
            new PersistentMap("orders", replica, Databases.TEXT, Databases.TEXT);
            fail("a replica made a database");
        } catch (DatabaseException e) {
            assertTrue(System.currentTimeMillis() - start >= 5 * 200);
        }
        new PersistentMap("orders", master, Databases.TEXT, Databases.TEXT).put("o-1", "tea");
        assertEquals("tea", new PersistentMap("orders", replica, Databases.TEXT, Databases.TEXT).get("o-1"));
        replica.close();
        master.close();
    }

    @Test
    public void whenTheMasterLeavesTheReplicaOfHighestPriorityTakesOver() throws Exception {
        String replicas = "a=127.0.0.1:" + freePort() + ",b=127.0.0.1:" + freePort() + ",c=127.0.0.1:" + freePort();
        DatabaseManager a = node("a", 1, replicas);
        new SerialPersistentMap("stock", a, String.class, Object.class).put("pens", 12);
        DatabaseManager b = node("b", 3, replicas);
        DatabaseManager c = node("c", 2, replicas);
        PersistentMap onB = new SerialPersistentMap("stock", b, String.class, Object.class);
        PersistentMap onC = new SerialPersistentMap("stock", c, String.class, Object.class);
        a.close();
        for (int i = 0; i < 100 && !isMaster(b); i++) {
            Thread.sleep(100);
        }
        assertFalse(isMaster(c));
        onB.put("pens", 11L);
        for (int i = 0; i < 100 && !Long.valueOf(11).equals(onC.get("pens")); i++) {
            Thread.sleep(100);
        }
        assertEquals(11L, onC.get("pens"));
        c.close();
        b.close();
    }
}
