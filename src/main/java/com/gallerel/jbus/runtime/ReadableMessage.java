package com.gallerel.jbus.runtime;

/**
 * ReadableMessage represents a soap messages received by c-bus runtime. Implementations of this class
 * handle the actual protocol specific calls.
 */

public class ReadableMessage extends Message {

    /**
     * Adds nothing to Message; exists so instances can be created directly.
     */
    public ReadableMessage() {
        super();
    }

}
