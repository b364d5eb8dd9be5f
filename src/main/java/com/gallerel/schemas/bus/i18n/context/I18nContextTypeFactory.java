package com.gallerel.schemas.bus.i18n.context;

import com.gallerel.schemas.ContextTypeFactory;

/**
 * The type factory of the i18n context (i18n-context.xsd) namespace.
 * The Java code uses no type of that namespace, so nothing is mapped.
 */
public class I18nContextTypeFactory
    extends ContextTypeFactory
{
    public I18nContextTypeFactory(String schemaLocation)
    {
        super("http://schemas.gallerel.com/bus/i18n/context", schemaLocation);
    }
}
