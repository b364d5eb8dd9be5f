package com.gallerel.jbus.management;

import javax.management.ObjectName;

/**
 * Interface that a bus object which is a managed component must implement. This API
 * is to allow the management plugin to manage a managed component without
 * knowing anything about the object.
 */

public interface ManagedComponent {
    /**
     * Getter for the Instrumentation class.
     *
     * @return Instrumentation A class containing management attributes, operations, and events
     * of this component.
     */
    Instrumentation getInstrumentation();

    /**
     * Getter for the ObjectName associated with this instance.
     *
     * @return ObjectName The ObjectName that will be used to uniquely identify
     * this object in an MBean server.
     */
    ObjectName getObjectName();

    /**
     * Setter for the ObjectName associated with this instance. Note that some
     * implementers will not allow the ObjectName to be set. This interface exists
     * to allow the plugin to assign a name if one is not provided by the
     * implementing component.
     *
     * @param objectName The ObjectName to assign to this component during an MBean
     *                   registration process.
     * @throws ManagementException Thrown by implementers of this interface who do
     *                             not allow the object name to be assigned.
     */
    void setObjectName(ObjectName objectName) throws ManagementException;
}
