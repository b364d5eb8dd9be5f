/*
 * Message subtype that adds no members of its own.
 */
package com.gallerel.jbus.runtime;

public class WritableMessage extends Message {
}
