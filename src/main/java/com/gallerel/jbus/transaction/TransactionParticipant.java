package com.gallerel.jbus.transaction;

import com.gallerel.jbus.BusException;

/**
 * The transaction participant is a representation for any applications objects
 * which need to take part in a transaction.
 * <p>
 * Transaction participants are registered with the actual transaction system.
 * The participant is asked to prepare the transaction for commit and then
 * commit if the prepare was successful.  If it did not prepare correctly
 * the rollback() method is called.
 * <p>
 * An object can take part in more than one transaction which could be managed
 * by many transaction models.
 */
public interface TransactionParticipant {
    /**
     * This method is used by a participant through a transaction manager interface to
     * commit transactional work performed on behalf of a transaction under certain
     * special circumstances.
     * <p>
     * This method is called in cases where there is only on single participant
     * involved in the transaction.  The transaction manager may be able to 
     * optimize the transaction and do a one-phase commit with a trusted resource.
     * 
     * @throws BusException 
     * 
     * @see #prepare()
     * @see #commit()
     * @see #rollback()
     */
    public void commitOnePhase() throws BusException;

    /**
     * The participant is being asked to prepare for commit on the current transaction.
     * 
     * @return The vote of the participant for the transaction.
     */
    public VoteOutcome prepare();

    /**
     * The transaction has been prepared and is now being committed.  The
     * commit method cannot throw any exception.  If it gets any it should
     * be handled by the implementation.
     * 
     * The involved participants enter the second phase of the two-phase 
     * completion protocol. Each involved participant receives a commit request
     * from its transaction manager that allows it to make the results of the
     * transactional work permanent with respect to the transaction. 
     * Participants that voted to commit the transaction must do so unless
     * a catastrophic failure occurs.
     */
    public void commit();

    /**
     * Rollback this participant..
     * <p>
     * All work performed on behalf of a transaction must be undone under the
     * rollback operation performed by the involved transaction managers. 
     * Rollback is performed as a result of a completion failure in a prepare, 
     * or by a rollback in the case of a transaction failure during a prepare.
     */
    public void rollback();

    /**
     * The transaction manager will send any txmanager will send 
     * any transaction prefences it using used to manage the transaction.  
     * 
     * @param txmanager The transaction manager.
     */
    public void setTransactionManager(TransactionManager txmanager);
    
    /**
     * This method is called by the transaction system to retrieve the transaction type for the preferred
     * transaction manager that can enlist this transaction participant.
     * 
     * @return The transaction type for the preferred transaction manager of the transaction participant.
     */
    public String preferredTransactionManager();
}
