package com.gallerel.jbus.management;

import javax.management.Notification;

/**
 * Notification that <b>may</b> be produced by an <code>Instrumentation</code>
 * class. If the instrumented entity wants to produce this kind of notification
 * it is expected to implement <code>NotificationBroadcaster</code>.
 */
public class ManagedComponentNotification extends Notification {

    /**
     * Constructor.
     *
     * @param type           The type of the notification.
     * @param src            The source of the notification.
     * @param sequenceNumber The sequence number of the notification.
     */
    public ManagedComponentNotification(String type, Object src, long sequenceNumber) {
        super(type, src, sequenceNumber);
    }

    /**
     * Constructor.
     *
     * @param type           The implementation may set this attribute but it is not
     *                       required to do so. This is the type of the notification.
     * @param src            The implementation may set this attribute but it is not
     *                       required to do so and it is not needed if you are doing the
     *                       NotificationBroadcaster implementation in your
     *                       Instrumentation class.
     * @param sequenceNumber Same as above.
     * @param message        An optional message with this notification.
     */
    public ManagedComponentNotification(String type, Object src, long sequenceNumber, String message) {
        super(type, src, sequenceNumber, message);
    }

    /**
     * Constructor.
     *
     * @param type           The implementation may set this attribute but it is not
     *                       required to do so. This is the type of the notification.
     * @param src            The implementation may set this attribute but it is not
     *                       required to do so and it is not needed if you are doing the
     *                       NotificationBroadcaster implementation in your
     *                       Instrumentation class.
     * @param sequenceNumber This value will be used by any JMX implementations
     *                       that want to filter out dup notifications. The implementation may set
     *                       this attribute but it is not required to do so and it is not needed if
     *                       you are doing the NotificationBroadcaster implementation in your
     *                       Instrumentation class.
     * @param timeStamp      Same as above.
     */
    public ManagedComponentNotification(String type, Object src, long sequenceNumber, long timeStamp) {
        super(type, src, sequenceNumber, timeStamp);
    }

    /**
     * Constructor.
     *
     * @param type           The implementation may set this attribute but it is not
     *                       required to do so. This is the type of the notification.
     * @param src            The implementation may set this attribute but it is not
     *                       required to do so and it is not needed if you are doing the
     *                       NotificationBroadcaster implementation in your
     *                       Instrumentation class.
     * @param sequenceNumber The implementation may set this attribute but it is not
     *                       required to do so. This value will be used by any JMX implementations
     *                       that want to filter out dup notifications.
     * @param timeStamp      Same as above.
     * @param message        An optional message to associate with this
     *                       notification.
     */
    public ManagedComponentNotification(String type, Object src, long sequenceNumber, long timeStamp, String message) {
        super(type, src, sequenceNumber, timeStamp, message);
    }
}
