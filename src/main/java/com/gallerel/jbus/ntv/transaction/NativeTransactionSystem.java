package com.gallerel.jbus.ntv.transaction;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.transaction.NoActiveTransactionException;
import com.gallerel.jbus.transaction.TransactionAlreadyActiveException;
import com.gallerel.jbus.transaction.TransactionManager;
import com.gallerel.jbus.transaction.TransactionSystem;
import com.gallerel.jbus.transaction.TransactionSystemUnavailableException;

import java.util.HashMap;
import java.util.Map;

/** Java Wrapper to c-level Transaction System */
public class NativeTransactionSystem implements TransactionSystem {

  /** native TxSystem pointer */
  private final long ntvPtr;
  
  /**
   * Managers by provider name, each created on the first getTransactionManager call for its name
   * and then reused.
   */
  private final Map txManagers = new HashMap();
  /**
   * Constructs a NativeTransactionSystem.
   *
   * @param ntvPtr
   */
  public NativeTransactionSystem(final long ntvPtr) {
    this.ntvPtr = ntvPtr;
  }

  /**
   * {@inheritDoc}
   */
  public void beginTransaction()
    throws TransactionAlreadyActiveException, TransactionSystemUnavailableException, BusException {

    beginTransaction(ntvPtr);
  }

  /**
   * {@inheritDoc}
   */
  public boolean commitTransaction(boolean reportHeuristics)
    throws NoActiveTransactionException, BusException {

    return commitTransaction(ntvPtr, reportHeuristics);
  }

  /**
   * {@inheritDoc}
   */
  public void rollbackTransaction()
    throws NoActiveTransactionException, BusException {

    rollbackTransaction(ntvPtr);
  }
  
  public TransactionManager getTransactionManager(final String providerName)
    throws TransactionSystemUnavailableException, BusException {
  
    String txProviderName = providerName;
    // A null provider name is replaced by "default_tx_provider" before anything reaches native
    // code.
    if (providerName == null)
      txProviderName = "default_tx_provider";
    // Only the first call for a provider asks the native layer for a manager. Later calls for it
    // return the cached instance without another native call.
    TransactionManager txManager = (TransactionManager) txManagers.get(txProviderName);
    if(txManager == null) {
      txManager = new NativeTransactionManager(
              getTransactionManager(ntvPtr, txProviderName));
      txManagers.put(txProviderName, txManager);
    }

    return txManager;
  }
  
  public boolean withinTransaction() {
    return withinTransaction(ntvPtr);
  }

  // native methods 
  private native void beginTransaction(long ntvTxSystemPtr)
    throws
      TransactionAlreadyActiveException,
      TransactionSystemUnavailableException,
      BusException;

  private native boolean commitTransaction(long ntvTxSystemPtr,
          final boolean onePhase)
    throws NoActiveTransactionException, BusException;

  private native void rollbackTransaction(long ntvTxSystemPtr)
    throws NoActiveTransactionException, BusException;

  private native long getTransactionManager(long ntvTxSystemPtr, final String name)
    throws  TransactionSystemUnavailableException, BusException;
  
  /**
   * Reports whether a transaction is active on the native side. No state is kept in Java.
   */
  private native boolean withinTransaction(long ntvTxSystem);
  
}
