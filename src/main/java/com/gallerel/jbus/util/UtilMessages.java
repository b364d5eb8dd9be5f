package com.gallerel.jbus.util;

import com.gallerel.common.i18n.MessageDef;

public interface UtilMessages
{

    /**
     * Each entry names this interface, an id starting at 1000, and a third value. Ids must stay
     * unique. ELEMENT_NOT_FOUND and TYPE_NOT_FOUND pass 1.
     */
    MessageDef OBJECT_QNAME_NOT_FOUND = new MessageDef(UtilMessages.class, 1000, 0);

    MessageDef ELEMENT_NOT_FOUND = new MessageDef(UtilMessages.class, 1001, 1);

    MessageDef TYPE_NOT_FOUND = new MessageDef(UtilMessages.class, 1002, 1);

    MessageDef QNAME_NOT_SPECIFIED = new MessageDef(UtilMessages.class, 1003, 0);

    MessageDef NULL_OBJECT_WRITE = new MessageDef(UtilMessages.class, 1004, 0);

    MessageDef NULL_OBJECT_READ = new MessageDef(UtilMessages.class, 1005, 0);

    MessageDef REF_SCHEMA_NOT_FOUND = new MessageDef(UtilMessages.class, 1006, 0);

    MessageDef INCORRECT_REF_OBJECT = new MessageDef(UtilMessages.class, 1007, 0);
}
