/*
 * Typed constant set for a fault's completion status, built like FaultCategory: YES, NO and MAYBE
 * wrap codes 0 to 2, fromInt maps a code to its shared instance and any other code to IT_ENUM_MAX,
 * and toString returns the name.
 */
package com.gallerel.jbus;

public final class FaultCompletionStatus {

    public static final int YES_VAL = 0;

    public static final FaultCompletionStatus YES = new FaultCompletionStatus(YES_VAL);

    public static final int NO_VAL = 1;

    public static final FaultCompletionStatus NO = new FaultCompletionStatus(NO_VAL);

    public static final int MAYBE_VAL = 2;

    public static final FaultCompletionStatus MAYBE = new FaultCompletionStatus(MAYBE_VAL);

    public static final FaultCompletionStatus IT_ENUM_MAX = new FaultCompletionStatus(Integer.MAX_VALUE);

    int completionStatus;

    private FaultCompletionStatus(int completionStatus) {
        this.completionStatus = completionStatus;
    }

    public int value() {
        return completionStatus;
    }

    /**
     * fromInt(2) returns MAYBE; fromInt(3) matches no case and returns IT_ENUM_MAX, whose value()
     * is Integer.MAX_VALUE.
     */
    public static FaultCompletionStatus fromInt(int i) {
        switch (i) {
        case YES_VAL:
            return YES;
        case NO_VAL:
            return NO;
        case MAYBE_VAL:
            return MAYBE;
        }
        return IT_ENUM_MAX;
    }

    public String toString() {
        switch (completionStatus) {
        case YES_VAL:
            return "YES";
        case NO_VAL:
            return "NO";
        case MAYBE_VAL:
            return "MAYBE";
        }
        return "IT_ENUM_MAX";
    }
}
