/*
 * Message definitions for this package. Each is a MessageDef bound to this interface's own Class,
 * with an id from 1000 to 1007 and a trailing int that is 1 only for ELEMENT_NOT_FOUND and
 * TYPE_NOT_FOUND. The Class is looked up by name through UtilMessagesClassHelper, so a failed
 * lookup raises NoClassDefFoundError while these fields initialise.
 */
package com.gallerel.jbus.util;

import com.gallerel.common.i18n.MessageDef;

public interface UtilMessages
{

    MessageDef OBJECT_QNAME_NOT_FOUND = new MessageDef(UtilMessagesClassHelper.classForName("com.gallerel.jbus.util.UtilMessages"), 1000, 0);

    MessageDef ELEMENT_NOT_FOUND = new MessageDef(UtilMessagesClassHelper.classForName("com.gallerel.jbus.util.UtilMessages"), 1001, 1);

    MessageDef TYPE_NOT_FOUND = new MessageDef(UtilMessagesClassHelper.classForName("com.gallerel.jbus.util.UtilMessages"), 1002, 1);

    MessageDef QNAME_NOT_SPECIFIED = new MessageDef(UtilMessagesClassHelper.classForName("com.gallerel.jbus.util.UtilMessages"), 1003, 0);

    MessageDef NULL_OBJECT_WRITE = new MessageDef(UtilMessagesClassHelper.classForName("com.gallerel.jbus.util.UtilMessages"), 1004, 0);

    MessageDef NULL_OBJECT_READ = new MessageDef(UtilMessagesClassHelper.classForName("com.gallerel.jbus.util.UtilMessages"), 1005, 0);

    MessageDef REF_SCHEMA_NOT_FOUND = new MessageDef(UtilMessagesClassHelper.classForName("com.gallerel.jbus.util.UtilMessages"), 1006, 0);

    MessageDef INCORRECT_REF_OBJECT = new MessageDef(UtilMessagesClassHelper.classForName("com.gallerel.jbus.util.UtilMessages"), 1007, 0);
}
