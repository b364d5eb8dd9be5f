package com.gallerel.jbus.management.plugin;

import com.gallerel.common.i18n.MessageDef;
import com.gallerel.jbus.util.JBusLogging;
import com.gallerel.jbus.util.LogTraceLevel;

import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.modelmbean.ModelMBeanNotificationBroadcaster;

/**
 * This class receives the Notification objects that are Broadcast by an
 * instrumented component. It is added to the component as a
 * NotificationListener and forwards each Notification it receives in
 * handleNotification() to the ModelMBean.
 */
public class ModelMBeanNotificationDispatcher implements NotificationListener, NotificationFilter {

    // The ModelMBean to which notifications are delivered.

    ModelMBeanNotificationBroadcaster modelMBeanBroadcaster;

    // Constructor.

    ModelMBeanNotificationDispatcher(ModelMBeanNotificationBroadcaster modelMBeanBroadcaster) {
        this.modelMBeanBroadcaster = modelMBeanBroadcaster;
    }

    /**
     * Forward the notification to the ModelMBean. Failures are logged.
     *
     * @param notification Implementation of the Notification interface.
     * @param handback Session object (user defined).
     */
    public void handleNotification(Notification notification, Object handback) {
        try {
            modelMBeanBroadcaster.sendNotification(notification);
        } catch (MBeanException mbe) {
            MessageDef messageDef = ManagementPlugInMessages.NOTIFICATION_ERROR;
            String target = mbe.getTargetException().getMessage();
            String message = notification.getMessage();
            String source  = notification.getSource().toString();
            JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, messageDef.getLocalMessage(new Object[] { source, message, target }));
        }
    }

    /**
     * Interface implementation.
     *
     * @param notification A JMX notification thingy
     * @return We always return <code>true</code>; this class does no filtering.
     */
    public boolean isNotificationEnabled(Notification notification) {
        return true;
    }
}
