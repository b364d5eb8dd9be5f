package com.gallerel.jbus.util;

import com.gallerel.jbus.Bus;

import java.lang.ref.WeakReference;

/**
 * Holds the current bus for the calling thread, for code
 * that directly calls down towards the native implementation
 * which requires this data.
 */
public final class BusLocal {
  /**
   * Each thread holds a WeakReference to its bus, or null after clear().
   */
  private static ThreadLocal currentBus = new ThreadLocal();

  // prevent creation of this class
  private BusLocal() {}

  /**
   * Sets the current bus that can be used on this thread.  If the request
   * is handed over to another thread it has to be cleared elsewhere and moved.
   *
   * The bus is held as a weak reference, so this local does not keep it alive.
   *
   * @param bus the thread local bus
   */
  public static void setCurrentBus(Bus bus) {
    currentBus.set(new WeakReference(bus));
  }

  /**
   * Returns the currently active bus which can be used internally.
   *
   * @return bus current used bus, on that thread
   */
  public static Bus getCurrentBus() {
    WeakReference refBus = (WeakReference)currentBus.get();
    if(null == refBus)
      return null;

    return (Bus)refBus.get();

  }
  
  /**
   * This releases all references to the current bus, if there was one.
   */
  public static void clear() {
    // Stores null rather than calling remove(), so getCurrentBus returns null afterwards.
    currentBus.set(null);
  }
  

}
