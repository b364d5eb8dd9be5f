package com.gallerel.jbus.types;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Element;

/**
 * Handles the data mapped to a single element in a sequence.
 * 
 */
public class SingleElementListHandler extends ElementListHandler {

    public SingleElementListHandler(Class targetClass, Element el,
            SchemaTypeFactory fact) {
        super(targetClass, el, fact);
    }

    /**
     * Returns the first element of the list assuming that there is only one
     * element in the list.
     */
    public Object getObject() throws ReadException {
        // Any size other than one, including an empty list, yields null.
        if (targetObject.size() == 1) {
            return targetObject.get(0);
        }
        return null;
    }

    /**
     * Sets the object assuming that there is only one element in the list.
     */
    public void setObject(Object to) throws WriteException {
        // For null: a nullable type stores a null entry, a non-nullable type with minOccurs 1 is
        // rejected, and otherwise the list is left unchanged.
        if (to == null) {
            if (!type.isNullable()) {
                // Invalid cases : The types that minOccurs = 1 or minOccurs is
                // not defined need to set non-null value.
                if ((getMinOccurs() == 1)) {
                    throw new WriteException(type.getQName()
                            + " cannot be null.");
                }
                // else empty targetObject is allowed.
                return;
            }
            // else targetObject is allowed to be null.
        }
        // Grows the list so position 0 exists before it is set.
        setSize(1);
        targetObject.set(0, to);
    }

    /**
     * Reads data from the specified <code>MessageReader</code>.
     */
    public void readElement(int pos, MessageReader reader) throws ReadException {
        Object obj;
        // Nillable elements go through readNillable so an explicit nil can come back as null.
        if (type.isNullable()) {
            obj = reader.readNillable(partQName, targetClass, type.getDef());
        } else {
            obj = reader.read(partQName, targetClass, type.getDef());
        }

        // Invalid cases : The element with minOccurance = 1 has no data. A nillable element may
        // hold an explicit nil, which writeElement writes.
        if (obj == null && !type.isNullable() && getMinOccurs() == 1) {
            throw new ReadException("No data to read for the element "
                    + type.getQName() + "(minOccurs = 1)");
        }

        // Valid cases: The element with minOccurance = 1 has data
        // or the element with minOccurance = 0 has no data
        if (targetObject.size() < pos + 1)
            setSize(pos + 1);

        // The list was grown above only when shorter than pos + 1. For example, pos 3 on a list of
        // size 2 grows it to 4 before this set.
        targetObject.set(pos, obj);
    }

    /**
     * Writes data to the specified <code>MessageWriter</code>.
     */
    public void writeElement(int pos, MessageWriter writer)
            throws WriteException {
        // pos must be below the current list size.
        Object obj = targetObject.get(pos);

        // Nillable elements skip the minOccurs check; a null is handed to writeNillable.
        if (type.isNullable()) {
            writer.writeNillable(partQName, targetClass, obj, type.getDef());
        } else {
            // Invalid cases : The element with minOccurance = 1 has no data.
            if (obj == null && getMinOccurs() == 1) {
                throw new WriteException("No data to write for the element "
                        + type.getQName() + "(minOccurs = 1)");
            }
            // Valid cases: The element with minOccurance = 1 has data
            // or the element with minOccurance = 0 has no data
            writer.write(partQName, targetClass, obj, type.getDef());
        }
    }

}
