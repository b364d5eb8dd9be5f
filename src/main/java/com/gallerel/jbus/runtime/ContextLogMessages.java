/*
 * Declares two message definitions, codes 1000 and 1001, both keyed to this interface's Class
 * object, looked up by name through the helper on first use.
 */
package com.gallerel.jbus.runtime;

import com.gallerel.common.i18n.MessageDef;

public interface ContextLogMessages {
    /**
     * The conditional loads the Class only while the shared helper field is null, then stores it
     * there so later definitions reuse it.
     */
    static final MessageDef SET_CONTEXT_ERROR 
        = new MessageDef(ContextLogMessagesHelper.contextLogMessagesClass == null ? (ContextLogMessagesHelper.contextLogMessagesClass = ContextLogMessagesHelper.loadClass("com.gallerel.jbus.runtime.ContextLogMessages")) : ContextLogMessagesHelper.contextLogMessagesClass, 1000, 0);
    static final MessageDef GET_CONTEXT_ERROR
        = new MessageDef(ContextLogMessagesHelper.contextLogMessagesClass == null ? (ContextLogMessagesHelper.contextLogMessagesClass = ContextLogMessagesHelper.loadClass("com.gallerel.jbus.runtime.ContextLogMessages")) : ContextLogMessagesHelper.contextLogMessagesClass, 1001, 0);
}
