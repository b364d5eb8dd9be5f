/*
 * Keeps a name-to-object registry in which each name is bound at most once until it is
 * deregistered. All three methods synchronize on the instance, so each check and its put or remove
 * happen together.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.BusRegistry;

import java.util.HashMap;

public class BusRegistryImpl implements BusRegistry {
    
    HashMap entries = new HashMap();
    
    public synchronized void registerEntry(String entryName, Object entry) 
        throws BusException {
        
        // Registering a name again throws rather than replacing the entry.
        if (! this.entries.containsKey(entryName)) {
            this.entries.put(entryName,entry);
        } else {
            throw new BusException("Entry " + entryName + " already registered.");
        }
    }
    
    public synchronized void deregisterEntry(String entryName)  
        throws BusException {
        
        if (this.entries.containsKey(entryName)) {
            this.entries.remove(entryName);
        } else {
            throw new BusException("Failed to deregister. Entry " + entryName + " is not registered.");
        }
    }
    
    public synchronized Object getEntry(String entryName) {
        // Returns null for an unknown name.
        return this.entries.get(entryName);
    }
}
