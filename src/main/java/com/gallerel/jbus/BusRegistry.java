package com.gallerel.jbus;

/**
 * Registry contract that allows objects to be registered within the Bus.
 *
 * @see ContextRegistry
 */
public interface BusRegistry {

    /**
     * adds a new entry or replaces existing one.
     *
     * @throws BusException if the entry cannot be registered.
     */
    public void registerEntry(String Key, Object value) throws BusException;

    /*
     * removes an entry from the registry
     *
     * @throws BusException if the entry cannot be removed
    */
    public void deregisterEntry(String Key) throws BusException;

    /*
     * locates an object from the registry
     *
     * @returns an object or null if not found.
    */
    public Object getEntry(String Key);
}
