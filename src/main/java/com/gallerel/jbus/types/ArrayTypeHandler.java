/*
 * Converts between message items and a Java array, possibly multidimensional, one element at a
 * time. For SOAP-encoded array types, the constructor takes the dimension count and item type from
 * the schema's array attribute. setExtents allocates the whole target array from an extents
 * string. After that, readPosition fills single cells, and writePosition, isElementEmpty and
 * getArrayLength read them back by bracketed position.
 */
package com.gallerel.jbus.types;

import com.gallerel.common.util.QName;
import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.Attribute;
import com.gallerel.webservices.wsdl.schema.ComplexContentType;
import com.gallerel.webservices.wsdl.schema.ComplexType;
import com.gallerel.webservices.wsdl.schema.SchemaType;
import com.gallerel.webservices.wsdl.schema.TypeRestriction;

public class ArrayTypeHandler extends BaseTypeHandler {
    private QName arrayTypeName = null;
    private SchemaType arrayType = null;
    /**
     * Dimension count declared by the schema. It stays 1 for types that are not SOAP-encoded
     * arrays, and for those the item name and type also stay null.
     */
    private int dimensions = 1;
    
    /**
     * Innermost element class, found by stripping every array level from targetClass; for int[][]
     * it is int.
     */
    private Class arrayTypeClass = null;

    public ArrayTypeHandler(Class targetClass, 
                            SchemaType type, 
                            SchemaTypeFactory factory) {
        super(targetClass, type, factory);
        ComplexType complexType = (ComplexType)type;

        if (complexType.isSoapEncodedArray()) {
            ComplexContentType content = 
                (ComplexContentType)complexType.getKind();
            TypeRestriction restriction = 
                (TypeRestriction)content.getKind();
            Attribute attribute = 
                (Attribute)restriction.getAttributeList().next();

            dimensions = attribute.getArrayDimensions();
            arrayType = attribute.getArrayType();
            arrayTypeName = attribute.getArrayType().getQName();
        }
        
        arrayTypeClass = this.targetClass.getComponentType();
        while (arrayTypeClass.isArray()) {
            arrayTypeClass = arrayTypeClass.getComponentType();
        }
    }

    public QName getArrayTypeName() {
        return arrayTypeName;
    }

    public void setExtents(String extents) throws ReadException {
        ArrayCoordinate coordinate = new ArrayCoordinate(extents);

        // Counting the extents takes a first pass, because each ArrayCoordinate is used up as it
        // is read; a second instance then fills dims. For example, "[2,3]" gives dims {2,3}.
        int dimensions = 1;
        while (!coordinate.isLastArrayPosition()) {
            coordinate.nextArrayPosition();
            ++dimensions;
        }

        int[] dims = new int[dimensions];

        coordinate = new ArrayCoordinate(extents);
        int index = 0;
        while (!coordinate.isLastArrayPosition()) {
            dims[index] = coordinate.nextArrayPosition();
            ++index;
        }
        dims[index] = coordinate.nextArrayPosition();

        // The product is kept in a long and checked against Integer.MAX_VALUE after each factor,
        // and any negative extent is refused. For "[2,3]" the total is 6, and an int[2][3]-shaped
        // array is allocated when the element class is int.
        long total = 1;
        for (int i = 0; i < dims.length; i++) {
            if (dims[i] < 0) {
                throw new ReadException("Invalid array extents: " + extents);
            }
            total *= dims[i];
            if (total > Integer.MAX_VALUE) {
                throw new ReadException("Invalid array extents: " + extents);
            }
        }

        targetObject = java.lang.reflect.Array.newInstance(arrayTypeClass, dims);
    }

    public void readPosition(MessageReader message, String position) 
                                                        throws ReadException {
        // The item is read before the position is checked, so an invalid position still consumes
        // the item from the message.
        Object param = message.read(arrayTypeName, arrayTypeClass, arrayType);
        Object object = targetObject;

        ArrayCoordinate coordinate = new ArrayCoordinate(position);
        // Every index except the last selects a sub-array, and the last one selects the cell to
        // set. For example, "[1,2]" sets targetObject[1][2].
        while (!coordinate.isLastArrayPosition()) {
            int index = coordinate.nextArrayPosition();

            if (index >= 0 && index < java.lang.reflect.Array.getLength(object)) {
                object = java.lang.reflect.Array.get(object, index);
            } else {
                throw new ReadException("Could not read position: " + position);
            }
        }

        int index = coordinate.nextArrayPosition();
        if (index >= 0 && index < java.lang.reflect.Array.getLength(object)) {
            java.lang.reflect.Array.set(object, index, param);
        } else {
            throw new ReadException("Could not read position: " + position);
        }

    }

    public boolean isElementEmpty(String position) {
        // A null cell counts as empty, and so do positions past the end and missing sub-arrays.
        Object object = getArrayElement(position);
        return object == null;
    }

    public void writePosition(MessageWriter message, String position) 
                                                        throws WriteException {
        Object object = getArrayElement(position);

        // A position that yields no element is written as null.
        message.write(arrayTypeName, arrayTypeClass, object, arrayType);
    }

    private Object getArrayElement(String position) {
        Object object = targetObject;

        ArrayCoordinate coordinate = new ArrayCoordinate(position);
        while (!coordinate.isLastArrayPosition()) {
            int index = coordinate.nextArrayPosition();

            // An index past the end yields null rather than an exception, so callers treat it like
            // an empty cell.
            if (index < java.lang.reflect.Array.getLength(object)) {
                object = java.lang.reflect.Array.get(object, index);
                if (object == null) {
                    break;
                }
            } else {
                object = null;
                break;
            }
        }

        if (object != null) {
            int index = coordinate.nextArrayPosition();
            if (index < java.lang.reflect.Array.getLength(object)) {
                object = java.lang.reflect.Array.get(object, index);
            } else {
                object = null;
            }
        }

        return object;
    }
        
    public int getDimensions() {
        return dimensions;
    }
    
    public int getArrayLength(int dimension) {
        return getArrayLength(targetObject, dimension);
    }
    
    /**
     * Dimension 0 is the length of the given array. Deeper dimensions return the largest length
     * among the sub-arrays, skipping null entries; for example, {{1,2},{3}} at dimension 1 gives
     * 2.
     */
    private int getArrayLength(Object array, int dimension) {
        int length = java.lang.reflect.Array.getLength(array); 
        if (dimension == 0) {
            return length;
        } else {
            int maxlength = 0;
            for (int i = 0; i < length; i++) {
                Object object = java.lang.reflect.Array.get(array, i);
                if (object != null && object.getClass().isArray()) {
                    int cmplength = getArrayLength(object, dimension - 1);
                    if (cmplength > maxlength) {
                        maxlength = cmplength;
                    }
                }
            }
            return maxlength;
        }
    }

    public Integer getHandlerType() {
        return PartTypes.ARRAY;
    }
}
