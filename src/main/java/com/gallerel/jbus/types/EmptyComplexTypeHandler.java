package com.gallerel.jbus.types;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.MessageReader;
import com.gallerel.jbus.runtime.MessageWriter;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.wsdl.SchemaTypeFactory;
import com.gallerel.webservices.wsdl.schema.SchemaType;

/**
 * Handler for a complex type that has no content. Read and write neither consume nor produce
 * anything in the message.
 */
public class EmptyComplexTypeHandler extends ComplexTypeHandler implements TypeHandler
{
    public EmptyComplexTypeHandler(Class targetType,
                                   SchemaType type,
                                   SchemaTypeFactory factory)
    {
        super(targetType, type, factory);
    }


    /**
     *  an empty complex type has no content to read
     * @param reader the message reader
     */
    public void read(MessageReader reader)
            throws ReadException
    {

    }

    /**
     *  an empty complex type has no content to write
     * @param w the message writer
     */
    public void write(MessageWriter w)
            throws WriteException
    {

    }


    /**
     * Reports SEQUENCE, since an empty type has the shape of a sequence with no particles.
     */
    public Integer getHandlerType()
    {
        return PartTypes.SEQUENCE;
    }


}
