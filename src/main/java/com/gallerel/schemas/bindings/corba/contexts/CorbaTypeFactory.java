package com.gallerel.schemas.bindings.corba.contexts;

import com.gallerel.schemas.ContextTypeFactory;

/**
 * The type factory of the CORBA binding context (corba.xsd) namespace.
 * The Java code uses no type of that namespace, so nothing is mapped.
 */
public class CorbaTypeFactory
    extends ContextTypeFactory
{
    public CorbaTypeFactory(String schemaLocation)
    {
        super("http://schemas.gallerel.com/bindings/corba/contexts", schemaLocation);
    }
}
