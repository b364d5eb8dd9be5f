package com.gallerel.jbus.runtime;

import com.gallerel.common.i18n.MessageDef;

/**
 * Message definitions for context errors, keyed by this interface's class with ids 1000 and 1001.
 */
public interface ContextLogMessages {
    /**
     * The class is looked up on first use and cached in the helper, so the second definition
     * reuses it.
     */
    static final MessageDef SET_CONTEXT_ERROR 
        = new MessageDef(ContextLogMessagesHelper.class$com$iona$jbus$runtime$ContextLogMessages == null ? (ContextLogMessagesHelper.class$com$iona$jbus$runtime$ContextLogMessages = ContextLogMessagesHelper.class$("com.gallerel.jbus.runtime.ContextLogMessages")) : ContextLogMessagesHelper.class$com$iona$jbus$runtime$ContextLogMessages, 1000, 0);
    static final MessageDef GET_CONTEXT_ERROR
        = new MessageDef(ContextLogMessagesHelper.class$com$iona$jbus$runtime$ContextLogMessages == null ? (ContextLogMessagesHelper.class$com$iona$jbus$runtime$ContextLogMessages = ContextLogMessagesHelper.class$("com.gallerel.jbus.runtime.ContextLogMessages")) : ContextLogMessagesHelper.class$com$iona$jbus$runtime$ContextLogMessages, 1001, 0);
}
