package com.gallerel.jbus.transaction;

/**
 * A transaction notification handler is informed when a transaction has
 * been completed.  This allows the handler to manage it's own internal state
 * and to react to the completion of the transaction whether it is committed
 * or aborted.
 * <p>
 * The transaction completion is notified as the superset notification of the 
 * prepare and commit methods on the <code>TransactionParticipant</code>.
 * These two methods are combined to the single 'committed()' method here.
 */
public interface TransactionNotificationHandler {
    /**
     * This method is called when all of the transaction participants have been
     * prepared for commit and the commit is about to be initated.  This event
     * is useful in telling other components that they should not be associating
     * work with the transaction identifer.
     * 
     * @param transactionId The id of the transaction that was committed.
     */
    public void commitInitiated(TransactionIdentifier transactionId);

    /**
     * The transaction is one its way to being committed.  This method is called
     * after the prepare for commit.
     */
    public void committed();

    /**
     * The transaction has rolled back.
     */
    public void aborted();
}
