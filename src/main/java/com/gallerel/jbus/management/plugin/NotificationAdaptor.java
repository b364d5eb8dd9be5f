/*
 * Declares one callback that takes a ManagedComponentNotification and may throw a BusException
 * while handling it.
 */
package com.gallerel.jbus.management.plugin;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.management.ManagedComponentNotification;

/**
 * Handler for ManagedComponentNotifications.
 */
interface NotificationAdaptor {
 public void handleNotification(ManagedComponentNotification notification) throws BusException;
}
