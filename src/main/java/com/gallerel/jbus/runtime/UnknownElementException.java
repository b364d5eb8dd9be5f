/*
 * Read failure raised, for example by AllTypeHandler, when an element is not a member of the
 * expected type.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.jbus.ReadException;

public class UnknownElementException extends ReadException {
    public UnknownElementException(Throwable e) {
        super(e);
    }

    public UnknownElementException(String s) {
        super(s);
    }

}
