/*
 * Stand-in for the bus's C++ transaction service: the natives of
 * NativeTransactionSystem, and the in-process coordinator behind all the
 * transaction natives. A transaction belongs to the threads it is associated
 * with; its handle is its identifier. Commit runs two-phase commit over the
 * enlisted participants and informs the notification handlers.
 */
package com.gallerel.jbus.ntv.transaction;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.ntv.Handles;
import com.gallerel.jbus.transaction.NoActiveTransactionException;
import com.gallerel.jbus.transaction.TransactionAlreadyActiveException;
import com.gallerel.jbus.transaction.TransactionNotificationHandler;
import com.gallerel.jbus.transaction.TransactionParticipant;
import com.gallerel.jbus.transaction.TransactionSystem;
import com.gallerel.jbus.transaction.TransactionSystemUnavailableException;
import com.gallerel.jbus.transaction.VoteOutcome;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeTransactionSystemJni {

    /** Seconds a transaction may run before its commit rolls it back, unless set otherwise. */
    static final long DEFAULT_TIMEOUT = 300;

    private static final String[] TYPES = {
        TransactionSystem.DEFAULT_TRANSACTION_TYPE, TransactionSystem.WSAT_TRANSACTION_TYPE,
        TransactionSystem.OTS_TRANSACTION_TYPE, TransactionSystem.XA_TRANSACTION_TYPE};

    private static final ThreadLocal CURRENT = new ThreadLocal();

    private NativeTransactionSystemJni() {}

    /** A bus's transaction system: its managers by type and the timeout of new transactions. */
    static final class TxSystem {
        final Map managers = new HashMap();
        long timeout = DEFAULT_TIMEOUT;
    }

    /** A transaction manager of one type in a transaction system. */
    static final class TxManager {
        final TxSystem system;
        final String type;

        TxManager(TxSystem system, String type) {
            this.system = system;
            this.type = type;
        }
    }

    /** A transaction: its participants, notification handlers and end state. */
    static final class Tx {
        final String type = TransactionSystem.DEFAULT_TRANSACTION_TYPE;
        final long timeout;
        final long deadline;
        final List participants = new ArrayList();
        final List handlers = new ArrayList();
        long id;
        volatile boolean finished;

        Tx(long timeout) {
            this.timeout = timeout;
            this.deadline = System.currentTimeMillis() + timeout * 1000;
        }

        synchronized boolean add(List list, Object o) {
            if (list.contains(o)) {
                return true;
            }
            list.add(o);
            return false;
        }

        /** Ends the transaction: commit (two-phase, or one-phase for a single participant) or rollback. */
        boolean complete(boolean commit, boolean reportHeuristics) throws BusException {
            List ps;
            List hs;
            synchronized (this) {
                if (finished) {
                    return false;
                }
                finished = true;
                ps = new ArrayList(participants);
                hs = new ArrayList(handlers);
            }
            CURRENT.remove();
            try {
                return finish(commit && System.currentTimeMillis() <= deadline, reportHeuristics, ps, hs);
            } finally {
                Handles.remove(id);
            }
        }

        private boolean finish(boolean commit, boolean reportHeuristics, List ps, List hs) throws BusException {
            List toCommit = new ArrayList();
            if (commit && ps.size() == 1) {
                notifyInitiated(hs);
                try {
                    ((TransactionParticipant) ps.get(0)).commitOnePhase();
                } catch (BusException e) {
                    notifyEnd(hs, false);
                    return false;
                }
                notifyEnd(hs, true);
                return true;
            }
            List toRollback = new ArrayList(ps);
            for (int i = 0; commit && i < ps.size(); i++) {
                TransactionParticipant p = (TransactionParticipant) ps.get(i);
                VoteOutcome vote;
                try {
                    vote = p.prepare();
                } catch (RuntimeException e) {
                    vote = VoteOutcome.VOTE_ROLLBACK;
                }
                if (VoteOutcome.VOTE_READONLY.equals(vote)) {
                    toRollback.remove(p);
                } else if (VoteOutcome.VOTE_COMMIT.equals(vote)) {
                    toCommit.add(p);
                } else {
                    commit = false;
                }
            }
            if (!commit) {
                for (int i = 0; i < toRollback.size(); i++) {
                    ((TransactionParticipant) toRollback.get(i)).rollback();
                }
                notifyEnd(hs, false);
                return false;
            }
            notifyInitiated(hs);
            RuntimeException heuristic = null;
            for (int i = 0; i < toCommit.size(); i++) {
                try {
                    ((TransactionParticipant) toCommit.get(i)).commit();
                } catch (RuntimeException e) {
                    heuristic = e;
                }
            }
            notifyEnd(hs, true);
            if (heuristic != null && reportHeuristics) {
                throw new BusException("Heuristic outcome: a participant failed to commit", heuristic);
            }
            return true;
        }

        private void notifyInitiated(List hs) {
            for (int i = 0; i < hs.size(); i++) {
                ((TransactionNotificationHandler) hs.get(i)).commitInitiated(new NativeTransactionIdentifier(id));
            }
        }

        private static void notifyEnd(List hs, boolean committed) {
            for (int i = 0; i < hs.size(); i++) {
                TransactionNotificationHandler h = (TransactionNotificationHandler) hs.get(i);
                if (committed) {
                    h.committed();
                } else {
                    h.aborted();
                }
            }
        }
    }

    /** A new transaction system (one per bus), as NativeBus.getTransactionSystem hands it on. */
    public static long newTransactionSystem() {
        return Handles.put(new TxSystem());
    }

    /** The calling thread's transaction, or null; a call made inside it carries it. */
    public static Object currentTransaction() {
        Tx tx = (Tx) CURRENT.get();
        if (tx != null && tx.finished) {
            CURRENT.remove();
            return null;
        }
        return tx;
    }

    /** Associates a transaction (from currentTransaction) with the calling thread; null clears it. */
    public static void associate(Object tx) {
        if (tx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(tx);
        }
    }

    /** The transaction of an identifier handle, until it has ended; else null. */
    static Tx transaction(long id) {
        try {
            Object tx = Handles.get(id);
            return tx instanceof Tx ? (Tx) tx : null;
        } catch (BusException e) {
            return null;
        }
    }

    /** The calling thread's transaction; NoActiveTransactionException without one. */
    static Tx active() throws NoActiveTransactionException {
        Tx tx = (Tx) currentTransaction();
        if (tx == null) {
            throw new NoActiveTransactionException("No transaction is active on this thread");
        }
        return tx;
    }

    static void beginTransaction(NativeTransactionSystem self, long sys)
            throws TransactionAlreadyActiveException, BusException {
        TxSystem system = (TxSystem) Handles.get(sys);
        if (currentTransaction() != null) {
            throw new TransactionAlreadyActiveException("A transaction is already active on this thread");
        }
        Tx tx = new Tx(system.timeout);
        tx.id = Handles.put(tx);
        CURRENT.set(tx);
    }

    static boolean commitTransaction(NativeTransactionSystem self, long sys, boolean reportHeuristics)
            throws NoActiveTransactionException, BusException {
        Handles.get(sys);
        return active().complete(true, reportHeuristics);
    }

    static void rollbackTransaction(NativeTransactionSystem self, long sys)
            throws NoActiveTransactionException, BusException {
        Handles.get(sys);
        active().complete(false, false);
    }

    static long getTransactionManager(NativeTransactionSystem self, long sys, String name)
            throws TransactionSystemUnavailableException, BusException {
        TxSystem system = (TxSystem) Handles.get(sys);
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(name)) {
                synchronized (system) {
                    Long m = (Long) system.managers.get(name);
                    if (m == null) {
                        m = Long.valueOf(Handles.put(new TxManager(system, name)));
                        system.managers.put(name, m);
                    }
                    return m.longValue();
                }
            }
        }
        throw new TransactionSystemUnavailableException("No transaction provider " + name);
    }

    static boolean withinTransaction(NativeTransactionSystem self, long sys) {
        return currentTransaction() != null;
    }
}
