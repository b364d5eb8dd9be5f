package com.gallerel.jbus.db;

import com.gallerel.jbus.db.collection.DataHandler;
import com.gallerel.jbus.db.runtime.Environment;
import com.gallerel.jbus.ntv.NativeBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * Begins behind the licence check: a DatabaseManager made without its constructor, holding the
 * bus and the environment the constructor would have given it.
 */
class Databases {

    /** Strings stored as their UTF-8 bytes. */
    static final DataHandler TEXT = new DataHandler() {
        public Object dataToObject(byte[] data) {
            return new String(data, StandardCharsets.UTF_8);
        }

        public byte[] objectToData(Object obj) {
            return ((String) obj).getBytes(StandardCharsets.UTF_8);
        }
    };

    /** A bus whose configuration file holds the given "key=value" lines. */
    static NativeBus bus(File dir, String... lines) throws Exception {
        File file = File.createTempFile("bus", ".cfg", dir);
        try (FileWriter out = new FileWriter(file)) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        }
        return NativeBus.initialize(new String[] {"-BUSconfig", file.getPath()}, null);
    }

    /** A manager of a new environment, opened as DatabaseManager(bus) would past its licence check. */
    static DatabaseManager open(NativeBus bus) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
        DatabaseManager manager = (DatabaseManager) unsafe.allocateInstance(DatabaseManager.class);
        set(manager, "bus", bus);
        set(manager, "env", new Environment(manager, 0));
        return manager;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
