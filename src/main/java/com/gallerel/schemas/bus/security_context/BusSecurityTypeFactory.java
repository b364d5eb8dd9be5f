package com.gallerel.schemas.bus.security_context;

import com.gallerel.schemas.ContextTypeFactory;

/**
 * The type factory of the bus security context (bus-security.xsd) namespace.
 * The Java code uses no type of that namespace, so nothing is mapped.
 */
public class BusSecurityTypeFactory
    extends ContextTypeFactory
{
    public BusSecurityTypeFactory(String schemaLocation)
    {
        super("http://schemas.gallerel.com/bus/security_context", schemaLocation);
    }
}
