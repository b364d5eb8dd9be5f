package com.gallerel.jbus;

import com.gallerel.common.i18n.MessageDef;

public interface BusMessages {
    static final MessageDef CLASSLOADER_ENVIRONMENT_NOT_SET = new MessageDef(BusMessages.class,
            1000, 1);
}
