/*
 * Declares localized message definitions, each bound to this interface's class.
 */
package com.gallerel.jbus;

import com.gallerel.common.i18n.MessageDef;

public interface BusMessages {
    /**
     * The class is resolved once and cached in BusMessagesLoader.busMessagesClass for later
     * definitions.
     */
    static final MessageDef CLASSLOADER_ENVIRONMENT_NOT_SET = new MessageDef(BusMessagesLoader.busMessagesClass == null ? (BusMessagesLoader.busMessagesClass = BusMessagesLoader.loadClass("com.gallerel.jbus.BusMessages")) : BusMessagesLoader.busMessagesClass,
            1000, 1);
}
