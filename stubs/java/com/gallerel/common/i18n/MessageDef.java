/*
 * Stand-in for the maker's common i18n library: a message of a *Messages
 * interface. Its text is kept in a properties bundle beside the interface
 * (<Interface>.properties), keyed by the message id, and formatted with
 * java.text.MessageFormat.
 */
package com.gallerel.common.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageDef {

    private final Class messagesClass;
    private final int messageId;
    private final int severity;

    public MessageDef(Class messagesClass, int messageId, int severity) {
        this.messagesClass = messagesClass;
        this.messageId = messageId;
        this.severity = severity;
    }

    public String getLocalMessage() {
        return getLocalMessage(null);
    }

    public String getLocalMessage(Object[] args) {
        String text;
        try {
            text = ResourceBundle.getBundle(messagesClass.getName(), java.util.Locale.getDefault(),
                messagesClass.getClassLoader()).getString(String.valueOf(messageId));
        } catch (MissingResourceException e) {
            text = messagesClass.getName() + " " + messageId;
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    text += " {" + i + "}";
                }
            }
        }
        return args == null ? text : MessageFormat.format(text, args);
    }
}
