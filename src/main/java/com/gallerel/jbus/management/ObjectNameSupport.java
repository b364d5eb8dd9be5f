package com.gallerel.jbus.management;

import java.util.Properties;

/**
 * This interface provides a way for managed components or their
 * instrumentation to give the Management plugin a hint to what
 * ObjectName they want.
 */
public interface ObjectNameSupport {
    /**
     * @return The ObjectName Domain.
     */
    String getDomainName();

    /**
     * @return An initial value for the type property. Null
     * means don't even bother with this property.
     */
    String getType();

    /**
     * @return An initial name for the name property.
     */
    String getName();

    /**
     * @return Additional key/values to append to the ObjectName.
     */
    Properties getAdditionalKeyValues();
}
