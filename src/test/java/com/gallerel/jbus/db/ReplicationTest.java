package com.gallerel.jbus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.db.collection.PersistentMap;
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
}
