/*
 * Stand-in for the bus's C++ transaction service: the natives of
 * NativeTransactionManager, over the coordinator in NativeTransactionSystemJni.
 */
package com.gallerel.jbus.ntv.transaction;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ntv.Handles;
import com.gallerel.jbus.ntv.transaction.NativeTransactionSystemJni.Tx;
import com.gallerel.jbus.ntv.transaction.NativeTransactionSystemJni.TxManager;
import com.gallerel.jbus.transaction.InvalidTransactionIdentifierException;
import com.gallerel.jbus.transaction.NoActiveTransactionException;
import com.gallerel.jbus.transaction.TransactionNotificationHandler;
import com.gallerel.jbus.transaction.TransactionParticipant;

final class NativeTransactionManagerJni {

    private NativeTransactionManagerJni() {}

    private static TxManager manager(long m) throws BusException {
        return (TxManager) Handles.get(m);
    }

    static long detachThread(NativeTransactionManager self, long m) {
        Tx tx = (Tx) NativeTransactionSystemJni.currentTransaction();
        NativeTransactionSystemJni.associate(null);
        return tx == null ? 0 : tx.id;
    }

    /** Attaches a live transaction; false when the thread is already in another one. */
    static boolean attachThread(NativeTransactionManager self, long m, long txId)
            throws InvalidTransactionIdentifierException {
        Tx tx = NativeTransactionSystemJni.transaction(txId);
        if (tx == null || tx.finished) {
            throw new InvalidTransactionIdentifierException("Unknown or finished transaction " + txId);
        }
        Object current = NativeTransactionSystemJni.currentTransaction();
        if (current != null && current != tx) {
            return false;
        }
        NativeTransactionSystemJni.associate(tx);
        return true;
    }

    static String getTransactionType(NativeTransactionManager self, long m) throws BusException {
        return manager(m).type;
    }

    static long getTransactionIdentifier(NativeTransactionManager self, long m) {
        Tx tx = (Tx) NativeTransactionSystemJni.currentTransaction();
        return tx == null ? 0 : tx.id;
    }

    /** Sets the timeout of transactions begun later; 0 restores the default. */
    static void setTransactionTimeout(NativeTransactionManager self, long m, long seconds) throws BusException {
        manager(m).system.timeout = seconds == 0 ? NativeTransactionSystemJni.DEFAULT_TIMEOUT : seconds;
    }

    static long getTransactionTimeout(NativeTransactionManager self, long m) throws BusException {
        Tx tx = (Tx) NativeTransactionSystemJni.currentTransaction();
        return tx != null ? tx.timeout : manager(m).system.timeout;
    }

    static boolean enlist(NativeTransactionManager self, long m, TransactionParticipant participant, boolean pivot)
            throws NoActiveTransactionException {
        Tx tx = NativeTransactionSystemJni.active();
        boolean already = tx.add(tx.participants, participant);
        if (!already) {
            participant.setTransactionManager(new NativeTransactionManager(m));
        }
        return already;
    }

    static boolean enlistForNotification(NativeTransactionManager self, long m, TransactionNotificationHandler handler)
            throws NoActiveTransactionException {
        Tx tx = NativeTransactionSystemJni.active();
        return tx.add(tx.handlers, handler);
    }

    static boolean commitTransaction(NativeTransactionManager self, long m, boolean reportHeuristics)
            throws NoActiveTransactionException, BusException {
        manager(m);
        return NativeTransactionSystemJni.active().complete(true, reportHeuristics);
    }

    static void rollbackTransaction(NativeTransactionManager self, long m)
            throws NoActiveTransactionException, BusException {
        manager(m);
        NativeTransactionSystemJni.active().complete(false, false);
    }
}
