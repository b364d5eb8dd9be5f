package com.gallerel.schemas.transports.mq.context;

import com.gallerel.schemas.ContextTypeFactory;

/**
 * The type factory of the MQ transport context (mq.xsd) namespace.
 * The Java code uses no type of that namespace, so nothing is mapped.
 */
public class MqTypeFactory
    extends ContextTypeFactory
{
    public MqTypeFactory(String schemaLocation)
    {
        super("http://schemas.gallerel.com/transports/mq/context", schemaLocation);
    }
}
