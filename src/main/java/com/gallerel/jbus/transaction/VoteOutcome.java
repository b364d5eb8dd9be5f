package com.gallerel.jbus.transaction;

/**
 * The returned vote outcome value from a participant.
 * <p>
 * This vote is:
 * <li>
 * VoteCommit - Transaction participant has agreed to commit
 * <li>
 * VoteRollback - Transaction participant has agreed to rollback
 * <li>
 * VoteReadOnly - Transaction participant does not modify resources thus no commit/rollback necessary
 */
public class VoteOutcome {
   public static final String VOTE_COMMIT_VALUE    = "VoteCommit";
   public static final VoteOutcome VOTE_COMMIT     = new VoteOutcome(VOTE_COMMIT_VALUE);
   public static final String VOTE_ROLLBACK_VALUE  = "VoteRollback";
   public static final VoteOutcome VOTE_ROLLBACK   = new VoteOutcome(VOTE_ROLLBACK_VALUE);
   public static final String VOTE_READONLY_VALUE  = "VoteReadOnly";
   public static final VoteOutcome VOTE_READONLY   = new VoteOutcome(VOTE_READONLY_VALUE);

   private final String val;

   /**
    * Instances compare by value string, so instances built through a subclass equal the constants
    * when their strings match.
    */
   protected VoteOutcome(String val) {
      this.val = val;
   }

   public String getValue() {
      return val;
   }

   /**
    * Matching is exact and case-sensitive. It returns the shared constants, an unknown string
    * gives IllegalArgumentException and a null one a NullPointerException.
    */
   public static VoteOutcome fromString(String val) {
      if (val.equals(VOTE_COMMIT_VALUE))
         return VoteOutcome.VOTE_COMMIT;
      if (val.equals(VOTE_ROLLBACK_VALUE))
         return VoteOutcome.VOTE_ROLLBACK;
      if (val.equals(VOTE_READONLY_VALUE))
         return VoteOutcome.VOTE_READONLY;
      throw new IllegalArgumentException("Invalid enumeration value: " + val);
   }

   /**
    * Hashes the value string, so outcomes that are equal by value hash alike.
    */
   public int hashCode() {
      return this.val.hashCode();
   }
   
   public boolean equals(Object o) {
      if (o == null || !(o instanceof VoteOutcome)) {
         return false;
      }
      VoteOutcome outcome = (VoteOutcome) o;
      if ((val == null) || !val.equals(outcome.getValue())) {
         return false;
      }
      return true;
   }
}
