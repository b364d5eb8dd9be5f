/*
 * Gathers the management plug-in's message definitions as constants in an interface with no
 * methods, so code reaches them by name or by implementing it. Each MessageDef is built from this
 * interface's class and two numbers, and the first number differs for every constant, running from
 * 1000 to 1008 in declaration order.
 */
package com.gallerel.jbus.management.plugin;

import com.gallerel.common.i18n.MessageDef;

/**
 * Message definitions used by the management plug-in.
 *
 * This interface contains only constants.
 */
public interface ManagementPlugInMessages {

    /**
     * The first code, 1000; each later constant adds one, so no two definitions here share a code.
     */
    MessageDef REGISTERED_MBEAN =
        new MessageDef(
            com.gallerel.jbus.management.plugin.ManagementPlugInMessages.class,
            1000,
            1);

    MessageDef UNREGISTERED_MBEAN =
        new MessageDef(
            com.gallerel.jbus.management.plugin.ManagementPlugInMessages.class,
            1001,
            1);

    MessageDef DUPLICATE_OBJECT_NAME =
        new MessageDef(
            com.gallerel.jbus.management.plugin.ManagementPlugInMessages.class,
            1002,
            1);

    MessageDef COULD_NOT_FIND_INSTRUMENTATION =
        new MessageDef(
            com.gallerel.jbus.management.plugin.ManagementPlugInMessages.class,
            1003,
            2);

    MessageDef COULD_NOT_FIND_SUPPORT_CLASS =
        new MessageDef(
            com.gallerel.jbus.management.plugin.ManagementPlugInMessages.class,
            1004,
            2);

    MessageDef MANAGED_COMPONENT_REMOVAL_FAILED =
        new MessageDef(
            com.gallerel.jbus.management.plugin.ManagementPlugInMessages.class,
            1005,
            1);

    MessageDef NOTIFICATION_ERROR =
        new MessageDef(
            com.gallerel.jbus.management.plugin.ManagementPlugInMessages.class,
            1006,
            3);

    /**
     * Unlike the others, the last two definitions pass 0 as their final number.
     */
    MessageDef FAILED_TO_INITIALISE_HTTP_ADAPTOR =
        new MessageDef(
            com.gallerel.jbus.management.plugin.ManagementPlugInMessages.class,
            1007,
            0);

    MessageDef FAILED_TO_SHUT_DOWN_HTTP_ADAPTOR =
        new MessageDef(
            com.gallerel.jbus.management.plugin.ManagementPlugInMessages.class,
            1008,
            0);
}
