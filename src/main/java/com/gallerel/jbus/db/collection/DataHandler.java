package com.gallerel.jbus.db.collection;

import java.io.IOException;

/**
 * The Collection API uses bindings to convert between objects that are not primitive
 * and their corresponding flatten representation. DataHandler defines the interface
 * for converting non-primitives into corresponding byte representation and
 * vice-versa.
 *
 */
public interface DataHandler {
    /**
     * Convert byte[] into corresponding object representation
     * @param data - byte[] of the object
     * @return the converted object
     */
    Object dataToObject(byte[] data)
        throws IOException;

    /**
     * Convert an object and return corresponding byte[] representation
     * @param obj - the source object
     * @return byte[] representation of the obj
     */
    byte[] objectToData(Object obj)
        throws IOException;
}
