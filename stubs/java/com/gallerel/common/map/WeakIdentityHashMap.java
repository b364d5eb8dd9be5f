/*
 * Stand-in for the maker's common map library: a map whose keys are compared by
 * identity and held weakly, so cached values go with their schema types.
 */
package com.gallerel.common.map;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WeakIdentityHashMap {

    private final Map map = new HashMap();

    public synchronized Object get(Object key) {
        purge();
        return map.get(new Key(key));
    }

    public synchronized void put(Object key, Object value) {
        purge();
        map.put(new Key(key), value);
    }

    private void purge() {
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            if (((Key) i.next()).get() == null) {
                i.remove();
            }
        }
    }

    private static final class Key extends WeakReference {
        private final int hash;

        Key(Object o) {
            super(o);
            hash = System.identityHashCode(o);
        }

        public int hashCode() {
            return hash;
        }

        public boolean equals(Object o) {
            Object referent = get();
            return o instanceof Key && referent != null && referent == ((Key) o).get();
        }
    }
}
