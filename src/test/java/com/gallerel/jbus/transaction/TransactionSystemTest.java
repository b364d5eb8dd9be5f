/*
 * Checks the bus's transaction system end to end by having logging participants and notification
 * handlers record each call in one shared log, then comparing that log with the expected order.
 * Each test starts a fresh native bus, begins a transaction on the calling thread and enlists with
 * the default manager from setUp, so expected logs depend on enlistment order. Teardown rolls back
 * any transaction still open on the thread before shutting the bus down. Further tests cover
 * detaching and attaching threads, carrying a transaction through a client call to a servant,
 * timeouts and manager lookup by type name.
 */
package com.gallerel.jbus.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallerel.jbus.BusException;
import com.gallerel.jbus.calc.Calc;
import com.gallerel.jbus.calc.CalcImpl;
import com.gallerel.jbus.ntv.NativeBus;
import com.gallerel.jbus.ntv.transaction.NativeTransactionIdentifier;
import com.gallerel.jbus.servants.SingleInstanceServant;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.xml.namespace.QName;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Bus transactions: two-phase commit, notifications, thread association (job 20). */
public class TransactionSystemTest {

    /**
     * JUnit builds a new test instance per test, so the log starts empty each time; entries are
     * strings except the identifier object Notified adds, which is why the list is untyped and
     * read by index.
     */
    private final List log = new ArrayList();
    private NativeBus bus;
    private TransactionSystem txSystem;
    /**
     * Obtained with a null type, which eachProviderNameGetsItsOwnManager shows resolves to the
     * default transaction type.
     */
    private TransactionManager manager;

    /** A participant that writes what it is asked into the log and votes as it is told. */
    private class Participant implements TransactionParticipant {
        final String name;
        /**
         * Returned unchanged from every prepare; a VOTE_READONLY participant gets no second-phase
         * call, as readOnlyVoterLeavesSecondPhase checks.
         */
        final VoteOutcome vote;

        Participant(String name, VoteOutcome vote) {
            this.name = name;
            this.vote = vote;
        }

        public void commitOnePhase() { log.add(name + ".commitOnePhase"); }
        public VoteOutcome prepare() { log.add(name + ".prepare"); return vote; }
        public void commit() { log.add(name + ".commit"); }
        public void rollback() { log.add(name + ".rollback"); }
        /**
         * The manager passed in is not kept, since these participants never call back into it.
         */
        public void setTransactionManager(TransactionManager txmanager) {}
        public String preferredTransactionManager() { return TransactionSystem.DEFAULT_TRANSACTION_TYPE; }
    }

    private class Notified implements TransactionNotificationHandler {
        /**
         * Logs the identifier itself rather than text, so the test can compare its native number
         * with the one read before commit.
         */
        public void commitInitiated(TransactionIdentifier transactionId) { log.add(transactionId); }
        public void committed() { log.add("committed"); }
        public void aborted() { log.add("aborted"); }
    }

    /** A Calc servant whose divide enlists a participant in the caller's transaction. */
    public static class TransactionalCalc extends CalcImpl {
        final TransactionSystem txSystem;
        final TransactionParticipant participant;

        public TransactionalCalc(TransactionSystem txSystem, TransactionParticipant participant) {
            this.txSystem = txSystem;
            this.participant = participant;
        }

        /**
         * Runs on the servant side of a remote call, so getTransactionManager(null) here resolves
         * against whatever transaction the call carried in; a checked failure from enlist is
         * rethrown unchecked so the override adds no checked exceptions.
         */
        public int divide(int a, int b) {
            try {
                txSystem.getTransactionManager(null).enlist(participant, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The participant is enlisted before dividing, so b of zero still leaves it enlisted
            // when ArithmeticException is thrown.
            return a / b;
        }
    }

    @Before
    public void setUp() throws Exception {
        bus = NativeBus.initialize(new String[0], null);
        txSystem = bus.getTransactionSystem();
        manager = txSystem.getTransactionManager(null);
    }

    @After
    public void endTransaction() throws Exception {
        // A test that fails between begin and commit would leave its transaction on this thread;
        // the check is needed because rollback with nothing active throws, as
        // rollbackOutsideTransaction shows.
        if (txSystem.withinTransaction()) {
            txSystem.rollbackTransaction();
        }
        bus.shutdown(true);
    }

    private String logText() {
        // ArrayList.toString gives the "[x, y]" form the expected strings are written in.
        return log.toString();
    }

    @Test
    public void twoParticipantsPrepareThenCommit() throws Exception {
        txSystem.beginTransaction();
        manager.enlist(new Participant("a", VoteOutcome.VOTE_COMMIT), true);
        manager.enlist(new Participant("b", VoteOutcome.VOTE_COMMIT), true);
        // With two participants the commit is two-phase: all prepares run before any commit, each
        // phase in enlistment order.
        assertTrue(txSystem.commitTransaction(true));
        assertEquals("[a.prepare, b.prepare, a.commit, b.commit]", logText());
        // A finished commit leaves the thread outside any transaction.
        assertFalse(txSystem.withinTransaction());
    }

    @Test
    public void oneRollbackVoteRollsBackAll() throws Exception {
        txSystem.beginTransaction();
        manager.enlist(new Participant("a", VoteOutcome.VOTE_ROLLBACK), true);
        manager.enlist(new Participant("b", VoteOutcome.VOTE_COMMIT), true);
        assertFalse(txSystem.commitTransaction(true));
        // a votes rollback first, so b is never asked to prepare yet still gets rollback;
        // commitTransaction reports this by returning false rather than throwing.
        assertEquals("[a.prepare, a.rollback, b.rollback]", logText());
    }

    @Test
    public void notificationHandlerSeesCommit() throws Exception {
        txSystem.beginTransaction();
        // Read before commit so it can be compared with the identifier the handler receives during
        // commit.
        long id = ((NativeTransactionIdentifier) manager.getTransactionIdentifier()).getNativeTransactionIdentifier();
        manager.enlistForNotification(new Notified());
        // Even with no participants the handler gets exactly two calls: commitInitiated with the
        // identifier, then committed.
        assertTrue(manager.commitTransaction(false));
        assertEquals(2, log.size());
        assertEquals(id, ((NativeTransactionIdentifier) log.get(0)).getNativeTransactionIdentifier());
        assertEquals("committed", log.get(1));
    }

    @Test
    public void notificationHandlerSeesAbort() throws Exception {
        txSystem.beginTransaction();
        manager.enlistForNotification(new Notified());
        txSystem.rollbackTransaction();
        // Rollback sends only aborted, with no commitInitiated before it.
        assertEquals("[aborted]", logText());
    }

    @Test(expected = NoActiveTransactionException.class)
    public void rollbackOutsideTransaction() throws Exception {
        txSystem.rollbackTransaction();
    }

    @Test
    public void detachedTransactionCommitsOnAnotherThread() throws Exception {
        txSystem.beginTransaction();
        manager.enlist(new Participant("a", VoteOutcome.VOTE_COMMIT), true);
        manager.enlist(new Participant("b", VoteOutcome.VOTE_COMMIT), true);
        // Leaves this thread outside the transaction while the returned identifier keeps it
        // reachable for another thread.
        final TransactionIdentifier id = manager.detachThread();
        assertFalse(txSystem.withinTransaction());
        // One-slot array lets the anonymous thread hand back either the boolean outcome or the
        // exception, since it cannot assign a local.
        final Object[] result = new Object[1];
        Thread other = new Thread() {
            public void run() {
                try {
                    // The && means commit is attempted only if attachThread returned true.
                    result[0] = Boolean.valueOf(manager.attachThread(id) && txSystem.commitTransaction(true));
                } catch (Exception e) {
                    result[0] = e;
                }
            }
        };
        other.start();
        // Joining before reading result makes the other thread's write complete and visible here.
        other.join();
        assertEquals(Boolean.TRUE, result[0]);
        assertEquals("[a.prepare, b.prepare, a.commit, b.commit]", logText());
    }

    @Test
    public void callInsideTransactionCarriesItToTheServant() throws Exception {
        URL wsdl = CalcImpl.class.getResource("calc.wsdl");
        QName service = new QName("http://jbus.gallerel.com/calc", "CalcService");
        Participant servantSide = new Participant("servant", VoteOutcome.VOTE_COMMIT);
        bus.registerServant(new SingleInstanceServant(new TransactionalCalc(txSystem, servantSide),
                                                      wsdl.toString(), bus), service, "CalcPort");
        Calc calc = (Calc) bus.createClient(wsdl, service, "CalcPort", Calc.class);
        txSystem.beginTransaction();
        // Enlisted before the call, so the client's entries precede the servant's in the log.
        manager.enlist(new Participant("client", VoteOutcome.VOTE_COMMIT), true);
        assertEquals(4, calc.divide(12, 3));
        assertTrue(txSystem.commitTransaction(true));
        // Both prepares precede both commits, showing the servant's enlistment joined the client's
        // transaction instead of one of its own.
        assertEquals("[client.prepare, servant.prepare, client.commit, servant.commit]", logText());
    }

    @Test(expected = TransactionAlreadyActiveException.class)
    public void beginInsideTransaction() throws Exception {
        txSystem.beginTransaction();
        txSystem.beginTransaction();
    }

    @Test
    public void singleParticipantCommitsInOnePhase() throws Exception {
        txSystem.beginTransaction();
        manager.enlist(new Participant("a", VoteOutcome.VOTE_COMMIT), true);
        assertTrue(txSystem.commitTransaction(true));
        // With a single participant no prepare is sent; commitOnePhase is its only call.
        assertEquals("[a.commitOnePhase]", logText());
    }

    @Test
    public void readOnlyVoterLeavesSecondPhase() throws Exception {
        txSystem.beginTransaction();
        Participant a = new Participant("a", VoteOutcome.VOTE_READONLY);
        // The first enlist of a returns false and the repeat returns true, and the log shows a
        // prepared only once.
        assertFalse(manager.enlist(a, true));
        assertTrue(manager.enlist(a, true));
        manager.enlist(new Participant("b", VoteOutcome.VOTE_COMMIT), true);
        assertTrue(txSystem.commitTransaction(true));
        // a voted read-only, so only b gets the second-phase commit.
        assertEquals("[a.prepare, b.prepare, b.commit]", logText());
    }

    @Test
    public void heuristicOutcomeIsReportedWhenAsked() throws Exception {
        txSystem.beginTransaction();
        manager.enlist(new Participant("a", VoteOutcome.VOTE_COMMIT), true);
        manager.enlist(new Participant("b", VoteOutcome.VOTE_COMMIT) {
            // Fails after a has committed, so the log stops at a.commit and
            // commitTransaction(true) must throw BusException instead of returning.
            public void commit() { throw new IllegalStateException("disk full"); }
        }, true);
        try {
            txSystem.commitTransaction(true);
            fail("heuristic outcome not reported");
        } catch (BusException e) {
            assertEquals("[a.prepare, b.prepare, a.commit]", logText());
        }
    }

    @Test
    public void attachRejectsUnknownAndFinishedIdentifiers() throws Exception {
        // Taken while no transaction is active.
        TransactionIdentifier none = manager.detachThread();
        txSystem.beginTransaction();
        // Identifier of a transaction that is then committed, so it is finished when attached
        // below.
        TransactionIdentifier finished = manager.getTransactionIdentifier();
        txSystem.commitTransaction(true);
        TransactionIdentifier[] ids = {none, finished};
        // Each must be refused with InvalidTransactionIdentifierException; any other exception
        // escapes and fails the test.
        for (int i = 0; i < ids.length; i++) {
            try {
                manager.attachThread(ids[i]);
                fail("attached " + ids[i]);
            } catch (InvalidTransactionIdentifierException expected) {
            }
        }
    }

    @Test(expected = TransactionSystemUnavailableException.class)
    public void unknownTransactionType() throws Exception {
        // A second bus, so asking it for the unregistered type "none" leaves the bus from setUp
        // untouched; finally shuts it down whether or not the expected exception is thrown.
        NativeBus other = NativeBus.initialize(new String[] {"-ORBname", "other"}, null);
        try {
            other.getTransactionSystem().getTransactionManager("none");
        } finally {
            other.shutdown(true);
        }
    }

    @Test
    public void eachProviderNameGetsItsOwnManager() throws Exception {
        String wsat = TransactionSystem.WSAT_TRANSACTION_TYPE;
        // A named type yields a manager reporting that type, while null falls back to the default
        // type.
        assertEquals(wsat, txSystem.getTransactionManager(wsat).getTransactionType());
        assertEquals(TransactionSystem.DEFAULT_TRANSACTION_TYPE, txSystem.getTransactionManager(null).getTransactionType());
    }

    @Test
    public void expiredTransactionRollsBackOnCommit() throws Exception {
        manager.setTransactionTimeout(1);
        txSystem.beginTransaction();
        // getTransactionTimeout still reports 1 after setting 0 while the transaction is open.
        manager.setTransactionTimeout(0);
        assertEquals(1, manager.getTransactionTimeout());
        manager.enlist(new Participant("a", VoteOutcome.VOTE_COMMIT), true);
        manager.enlist(new Participant("b", VoteOutcome.VOTE_COMMIT), true);
        // Sleeping 1100 ms runs past the timeout of 1 set before begin.
        Thread.sleep(1100);
        assertFalse(txSystem.commitTransaction(true));
        // The expired transaction is never prepared: commit returns false and both participants
        // get only rollback.
        assertEquals("[a.rollback, b.rollback]", logText());
    }
}
