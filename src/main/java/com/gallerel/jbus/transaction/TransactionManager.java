package com.gallerel.jbus.transaction;

import com.gallerel.jbus.BusException;

/**
 * This class exposes all the management interfaces that are required to
 * manage transactions which are not managed automatically.
 * <p>
 * This class is retrieved from the Bus.
 */
public interface TransactionManager {
   /**
    * Get the transaction identifer for the current transaction.
    * This identifier uniquely identifies a transaction in the server node.
    * This value can be null if there is not current transaction.
    * 
    * @return The current transaction identifer or null if there is none.
    */
   public TransactionIdentifier getTransactionIdentifier();

   /**
    * Get the transaction type that this manager is associated with.
    *
    * @return The transaction type.
    */
   public String getTransactionType();

    /**
     * Attach this transaction identifier to the currently executing thread.
     * 
     * The attached identifier is used when the next invocations are sent.  To
     * detach an id from a thread use the detachThread() method.
     * <p>
     * The same transaction ids can be attached to different threads.
     * 
     * @param txId The id to attach.
     * 
     * @see #detachThread() 
     */
    public boolean attachThread(TransactionIdentifier txId) throws InvalidTransactionIdentifierException;

    /**
     * Detach the transaction identifier from the current thread of control.
     * 
     * @return The transaction identifier that has been disassociated from the
     *         current thread.
     * 
     * @see #attachThread(TransactionIdentifier)
     */
    public TransactionIdentifier detachThread();

    /**
     * Enlist this specific participant in the transaction.
     * 
     * @param txParticipant The participant to enlist.
     * @param joinTransaction Is the participant attempting to join an existing transaction?
     * @return Is the participant already enlisted?
     * 
     * @see #enlistForNotification(TransactionNotificationHandler)
     * @see #commitTransaction(boolean)
     * @see #rollbackTransaction()
     */
    public boolean enlist(TransactionParticipant txParticipant, boolean joinTransaction);

    /**
     * Enlist this specific transaction for notification when the transaction 
     * completes and / or commits.
     * 
     * @param txNotifyHandler The class to inform of the transaction completion.
     * @return Was the notifier already enlisted?
     * 
     * @see #enlist(TransactionParticipant, boolean)
     * @see #commitTransaction(boolean)
     * @see #rollbackTransaction()
     */
    public boolean enlistForNotification(TransactionNotificationHandler txNotifyHandler) throws BusException;

    /**
     * Commit this transaction with respect to this 
     * <code>TransactionManager</code>.
     * 
     * Once all the participants and the notification handlers have been 
     * informed of the transaction completion the transaction id returned
     * by <code>getTransactionIdentifier()</code> will be invalid and may no
     * longer be used.
     * <p>
     * Multiple transaction manages can commit the same transaction. 
     * Therefore it is important to understand how the transaction enlisting
     * works for coordinated work within the transaction.
     * <p>
     * If the participant for the transaction is the local transaction
     * this is the same as committing the transaction using the
     * <Pre>
     *      bus.getTransactionSystem().commitTransaction(true);
     * </Pre>
     * Calling commitTransaction is equivalent to calling prepare() on all
     * participants and if successful calling commit.  If at any time the
     * prepare is not successful, rollback() will automatically be called
     * on all participants.
     * 
     * @param reportHeuristics Determines whether heuristics should be specifically reported.
     * A heuristic result occurs when a transaction participant makes a unilateral decision to commit or roll back its work,
     * without waiting for the signal from the transaction manager. The transaction manager can report these heuristic outcomes
     * immediately to the user, or it can ignore them.
     * @return <code>true</code> if the transaction was committed successfully, <code>false</code> otherwise.  
     * 
     * @see #enlist(TransactionParticipant, boolean)
     * @see #rollbackTransaction()
     */
    public boolean commitTransaction(boolean reportHeuristics) throws BusException;

    /**
     * Roll back this transaction on this 
     * <code>TransactionManager</code>.
     * <p>
     * Once all the participants and the notification handlers have been 
     * informed of the transaction completion the transaction id returned
     * by <code>getTransactionIdentifier()</code> will be invalid and may no
     * longer be used.
     * (a check of <Pre>
     *      bus.getTransactionSystem().withinTransaction()
     * </Pre>
     * will return false)
     * 
     * @see #enlist(TransactionParticipant, boolean)
     * @see #commitTransaction(boolean)
     */
    public void rollbackTransaction() throws BusException;

    /**
     * Get the transaction timeout value for this transaction. Returns the intial timeout value if the transaction timeout value
     * of this transaction was never explicitly set.
     * 
     * @return The transaction timeout value of this transaction in seconds.
     */
    public long getTransactionTimeout() throws BusException;

    /**
     * Modifies the transaction timeout value that is associated with the transactions that are started by the current 
     * <code>Bus</code>. After this method is called, all transactions that are started by the current <code>Bus</code> have
     * the specified timeout value unless another timeout value is specified by a particular <code>TransactionManager</code>
     * when the transaction started.
     * 
     * @param seconds     The value of the timeout in seconds. If the value is <code>0</code>, the transaction service restores
     *                    its default timeout value.
     * @throws BusException Thrown if the timeout value cannot be set.
     */
    public void setTransactionTimeout(long seconds) throws BusException;
}
