package com.gallerel.jbus.transaction;

import com.gallerel.jbus.BusException;

/**
 * The transaction system is the base aggregated class for the transaction
 * system.
 * <p>
 * Each transaction manager class will retrieve this class from 
 * the main bus class.  
 * <p>
 * This type of transaction system is based on the simplified idea of 
 * a global transaction which is declared ot be managed by a single
 * transaction manager.  The transaction can then be propogated across
 * all mercury based messages to other bus-instrances.
 * <p>
 * A simple configuration item is available to indicate whether a set of processes can
 * participate in a transaction.  Each transaction type specified must have the respective
 * resources available in the process else it will fail to start. Each resource contributes towards the transaction
 * and when all resources are implicitly or expliclitly enlisted use a coordinator to show
 * the outcome of the transaction.
 * <p>
 * Since many Transaction coordinators exist the default transaction type specifies the default coordinator for
 * all transactions if more than one coordinator has been started.  
 * <p>
 * In order to maintain the Bus exception model, all methods except withinTransaction throw BusException
 * to show a runtime failure.
 *
 */
public interface TransactionSystem {
   /**
    * The default transaction manager provides the ability to create managers that implement a simple resource model.
    */
   public static final String DEFAULT_TRANSACTION_TYPE = "default_tx_provider";
   /**
    * Implementation of the WS-AT Specification, the Web Services Atomic Transaction.
    */
   public static final String WSAT_TRANSACTION_TYPE = "wsat_tx_provider";
   /**
    * OMG Object Transaction Service transaction system.
    */
   public static final String OTS_TRANSACTION_TYPE  = "ots_tx_provider";
   /**
    * Transaction system capable of managing XA-Compliant resource managers.
    */
   public static final String XA_TRANSACTION_TYPE   = "xa_tx_provider";

   /**
    * Is there currently a transaction associated with the current context.
    * 
    * @return Is there a transaction active on the currently executing context.
    * 
    * @see #beginTransaction()
    * @see #commitTransaction(boolean)
    * @see #rollbackTransaction()
    */
   public boolean withinTransaction();

   /**
    * Begin a new transaction on which all invocations originated on this
    * service context will use.
    *
    * @throws TransactionAlreadyActiveException This is thrown if there is already a transaction associated with the current service-context.
    * @throws TransactionSystemUnavailableException This is thrown if the requested transaction system is not running.
    *
    * @see #withinTransaction()
    * @see #commitTransaction(boolean)
    * @see #rollbackTransaction() 
    */
   public void beginTransaction() throws TransactionAlreadyActiveException, TransactionSystemUnavailableException, BusException;

   /**
    * Commit any transaction associated with this service context.  
    * <p>
    * The commit of a transaction will try to commit the entire TID for all processes that can be contacted,
    * and resources that support the native transaction type for the current TID
    * 
    * @param reportHeuristics Determines whether heuristics should be specifically reported.
    *
    * @return <code>true</code> if the transaction was committed successfully, <code>false</code> if the transaction was rolled back by the coordinator.
    * @throws NoActiveTransactionException Thrown if there is no transaction associated with the service context.
    * @throws BusException Thrown if there is a failure.
    *
    * @see #withinTransaction()
    * @see #beginTransaction()
    * @see #rollbackTransaction() 
    */
   public boolean commitTransaction(boolean reportHeuristics) 
      throws NoActiveTransactionException, BusException;

   /**
    * Rollback any transaction associated with this service context.
    * 
    * @throws NoActiveTransactionException Thrown if there is no transaction associated with the service context.
    * @throws BusException Thrown if there is a failure.
    *
    * @see #withinTransaction()
    * @see #beginTransaction()
    * @see #commitTransaction(boolean)
    */
   public void rollbackTransaction() throws NoActiveTransactionException, BusException;

   /**
    * Get the transaction manager from the transaction system for the requested
    * transaction type.  This transaction manager's transaction type must be one
    * of the ones available from the pre-defined transaction types of the instance.
    * 
    * @param txType The type of transaction to retrieve.
    * 
    * @return The transaction manager.
    * 
    * @throws TransactionSystemUnavailableException Thrown when the transaction system is unavailable.
    * @throws BusException Internal exception
    */
   public TransactionManager getTransactionManager(String txType) throws TransactionSystemUnavailableException, BusException;
}
