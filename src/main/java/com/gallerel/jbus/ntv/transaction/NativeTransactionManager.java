/*
 * Adapts the TransactionManager interface to a native transaction manager addressed by a long
 * pointer fixed at construction. Each public method forwards to a private native method of the
 * same name, passing that pointer first and then the caller's arguments. Transaction identifiers
 * cross the boundary as raw pointers: detachThread and getTransactionIdentifier wrap the returned
 * long in a NativeTransactionIdentifier, and attachThread unwraps one back to its pointer.
 */
package com.gallerel.jbus.ntv.transaction;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.transaction.InvalidTransactionIdentifierException;
import com.gallerel.jbus.transaction.TransactionIdentifier;
import com.gallerel.jbus.transaction.TransactionManager;
import com.gallerel.jbus.transaction.TransactionNotificationHandler;
import com.gallerel.jbus.transaction.TransactionParticipant;

/** Java Wrapper to c-level Transaction Manager */
public class NativeTransactionManager implements TransactionManager {

  /**
   * Passed as the first argument to every native call; this class never frees or changes it.
   */
  private final long ntvTxManagerPtr;

  /**
   * Constructs a NativeTransactionManager with a reference to a native pointer
   * @param ntvTxManagerPtr
   */
  public NativeTransactionManager(final long ntvTxManagerPtr) {
    this.ntvTxManagerPtr = ntvTxManagerPtr;
  }

  /**
   * {@inheritDoc}
   */
  public TransactionIdentifier detachThread() {
    // Each call builds a new wrapper, and NativeTransactionIdentifier does not override equals, so
    // two identifiers for the same native transaction compare unequal.
    return new NativeTransactionIdentifier(detachThread(ntvTxManagerPtr));
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean attachThread(final TransactionIdentifier identifier)
          throws InvalidTransactionIdentifierException {
    
    // Only this package's identifier type carries a native pointer, so any other implementation is
    // rejected before the native call. A null identifier also fails this check, and the message's
    // getClass() call then raises NullPointerException.
    if (!(identifier instanceof NativeTransactionIdentifier)) {
      throw new InvalidTransactionIdentifierException(
              "incorrect type: " + identifier.getClass());
    }
     
    return attachThread(ntvTxManagerPtr,
            ((NativeTransactionIdentifier) identifier).getNativeTransactionIdentifier());
  }

  /**
   * {@inheritDoc}
   */
  public String getTransactionType() {
    return getTransactionType(ntvTxManagerPtr);
  }

  /**
   * {@inheritDoc}
   */
  public TransactionIdentifier getTransactionIdentifier() {
    return new NativeTransactionIdentifier(getTransactionIdentifier(ntvTxManagerPtr));
  }
  
  /**
   * {@inheritDoc}
   */
  public void setTransactionTimeout(long seconds) throws BusException {
    setTransactionTimeout(ntvTxManagerPtr, seconds);
  }

  /**
   * {@inheritDoc}
   */
  public long getTransactionTimeout() throws BusException {
    return getTransactionTimeout(ntvTxManagerPtr);
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean enlist(TransactionParticipant participant, final boolean pivot) {
    // The participant object itself is handed to native code rather than a pointer.
    return enlist(ntvTxManagerPtr, participant, pivot);
  }

  /**
   * {@inheritDoc}
   */
  public boolean enlistForNotification(final TransactionNotificationHandler notifyHandler)
    throws BusException {
    return enlistForNotification(ntvTxManagerPtr, notifyHandler);
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean commitTransaction(boolean onePhase) throws BusException {
    return commitTransaction(ntvTxManagerPtr, onePhase);
  }

  /**
   * {@inheritDoc}
   */
  public void rollbackTransaction() throws BusException {
    rollbackTransaction(ntvTxManagerPtr);
  }

  // native methods

  private native long detachThread(long ntvTxManagerPtr);

  /**
   * The native side can also throw InvalidTransactionIdentifierException, so the type check in
   * attachThread is not its only source.
   */
  private native boolean attachThread(long ntvTxManagerPtr, long txIdPtr)
    throws InvalidTransactionIdentifierException;

  private native String getTransactionType(long ntvTxManagerPtr);
  
  private native long getTransactionIdentifier(long ntvTxManagerPtr);

  private native void setTransactionTimeout(long ntvTxManagerPtr, long seconds)
    throws BusException;

  private native long getTransactionTimeout(long ntvTxManagerPtr)
    throws BusException;

  private native boolean enlist(long ntvTxManagerPtr,
          final TransactionParticipant participant,
          final boolean pivot);
  
  private native boolean enlistForNotification(long ntvTxManagerPtr,
    final TransactionNotificationHandler handler) throws BusException;

  private native boolean commitTransaction(long ntvTxManagerPtr,
          final boolean onePhase)
    throws BusException;

  private native void rollbackTransaction(long ntvTxManagerPtr)
    throws BusException;
}
