/*
 * Typed constant set for where a fault arose, built like FaultCategory: CLIENT, SERVER and UNKNOWN
 * wrap codes 0 to 2, and any other code maps to IT_ENUM_MAX.
 */
package com.gallerel.jbus;

public final class FaultSource {

    public static final int CLIENT_VAL = 0;

    public static final FaultSource CLIENT = new FaultSource(CLIENT_VAL);

    public static final int SERVER_VAL = 1;

    public static final FaultSource SERVER = new FaultSource(SERVER_VAL);

    public static final int UNKNOWN_VAL = 2;

    public static final FaultSource UNKNOWN = new FaultSource(UNKNOWN_VAL);

    public static final FaultSource IT_ENUM_MAX = new FaultSource(Integer.MAX_VALUE);

    int source;

    private FaultSource(int source) {
        this.source = source;
    }

    public int value() {
        return source;
    }

    public static FaultSource fromInt(int i) {
        switch (i) {
        case CLIENT_VAL:
            return CLIENT;
        case SERVER_VAL:
            return SERVER;
        // UNKNOWN is the real code 2 and differs from IT_ENUM_MAX, which fromInt returns for a
        // code it does not recognise, such as 5.
        case UNKNOWN_VAL:
            return UNKNOWN;
        }
        return IT_ENUM_MAX;
    }

    public String toString() {
        switch (source) {
        case CLIENT_VAL:
            return "CLIENT";
        case SERVER_VAL:
            return "SERVER";
        case UNKNOWN_VAL:
            return "UNKNOWN";
        }
        return "IT_ENUM_MAX";
    }
}
