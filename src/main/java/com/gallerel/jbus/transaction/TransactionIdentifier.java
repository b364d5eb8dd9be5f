package com.gallerel.jbus.transaction;

/**
 * A transaction id represents the identifier for a given transaction.
 * It is used by the coordinator of the transaction and can be 
 * attached to some other thread.
 * <p>
 * In some transaction systems the identifer itself can used to manage
 * the transaction.  In other systems you must resort back to the specific
 * transaction manager.  You can get the type that this id is applied to from
 * the transaction identifier.
 * <p>
 * The toString() method of this interface should return a unique identifier
 * for this transaction within the server node.
 */
public interface TransactionIdentifier {
    /**
     * Get the transaction type that this id is associated with.
     * 
     * @return The transaction type that this id is associated with.
     */
    public String getTransactionType();
}
