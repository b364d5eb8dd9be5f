/*
 * Typed constant set for fault categories. Each instance wraps an int code, fromInt maps a code
 * back to its shared instance, and toString gives the constant's name. Codes run from 0 to 14; any
 * other value, negative ones included, maps to IT_ENUM_MAX, whose code is Integer.MAX_VALUE. The
 * constructor is private, so only these sixteen instances exist and they can be compared with ==.
 */
package com.gallerel.jbus;

public final class FaultCategory {

    /**
     * The _VAL ints are compile-time constants, which lets fromInt and toString use them as switch
     * case labels; a new category needs a unique code and a case in both switches.
     */
    public static final int NO_PERMISSION_VAL = 0;

    public static final FaultCategory NO_PERMISSION = new FaultCategory(NO_PERMISSION_VAL);

    public static final int CONNECTION_FAILURE_VAL = 1;

    public static final FaultCategory CONNECTION_FAILURE = new FaultCategory(CONNECTION_FAILURE_VAL);

    public static final int MARSHAL_ERROR_VAL = 2;

    public static final FaultCategory MARSHAL_ERROR = new FaultCategory(MARSHAL_ERROR_VAL);

    public static final int NOT_EXIST_VAL = 3;

    public static final FaultCategory NOT_EXIST = new FaultCategory(NOT_EXIST_VAL);

    public static final int TRANSIENT_VAL = 4;

    public static final FaultCategory TRANSIENT = new FaultCategory(TRANSIENT_VAL);

    public static final int UNKNOWN_VAL = 5;

    public static final FaultCategory UNKNOWN = new FaultCategory(UNKNOWN_VAL);

    public static final int TIMEOUT_VAL = 6;

    public static final FaultCategory TIMEOUT = new FaultCategory(TIMEOUT_VAL);

    public static final int VERSION_ERROR_VAL = 7;

    public static final FaultCategory VERSION_ERROR = new FaultCategory(VERSION_ERROR_VAL);

    public static final int NOT_UNDERSTOOD_VAL = 8;

    public static final FaultCategory NOT_UNDERSTOOD = new FaultCategory(NOT_UNDERSTOOD_VAL);

    public static final int MEMORY_VAL = 9;

    public static final FaultCategory MEMORY = new FaultCategory(MEMORY_VAL);

    public static final int BAD_OPERATION_VAL = 10;

    public static final FaultCategory BAD_OPERATION = new FaultCategory(BAD_OPERATION_VAL);

    public static final int INTERNAL_VAL = 11;

    public static final FaultCategory INTERNAL = new FaultCategory(INTERNAL_VAL);

    public static final int INVALID_REFERENCE_VAL = 12;

    public static final FaultCategory INVALID_REFERENCE = new FaultCategory(INVALID_REFERENCE_VAL);

    public static final int NOT_IMPLEMENTED_VAL = 13;

    public static final FaultCategory NOT_IMPLEMENTED = new FaultCategory(NOT_IMPLEMENTED_VAL);

    public static final int LICENSE_VAL = 14;

    public static final FaultCategory LICENSE = new FaultCategory(LICENSE_VAL);

    /**
     * Sentinel for unrecognised codes; Integer.MAX_VALUE matches no case, so its toString falls
     * through to the final return and gives IT_ENUM_MAX.
     */
    public static final FaultCategory IT_ENUM_MAX = new FaultCategory(Integer.MAX_VALUE);

    /**
     * Holds the code returned by value and switched on by toString.
     */
    int category;

    private FaultCategory(int category) {
        this.category = category;
    }

    public int value() {
        return category;
    }

    /**
     * For example, fromInt(6) returns the shared TIMEOUT instance, while fromInt(15) or
     * fromInt(-1) matches no case and returns IT_ENUM_MAX.
     */
    public static FaultCategory fromInt(int i) {
        switch (i) {
        case NO_PERMISSION_VAL:
            return NO_PERMISSION;
        case CONNECTION_FAILURE_VAL:
            return CONNECTION_FAILURE;
        case MARSHAL_ERROR_VAL:
            return MARSHAL_ERROR;
        case NOT_EXIST_VAL:
            return NOT_EXIST;
        case TRANSIENT_VAL:
            return TRANSIENT;
        case UNKNOWN_VAL:
            return UNKNOWN;
        case TIMEOUT_VAL:
            return TIMEOUT;
        case VERSION_ERROR_VAL:
            return VERSION_ERROR;
        case NOT_UNDERSTOOD_VAL:
            return NOT_UNDERSTOOD;
        case MEMORY_VAL:
            return MEMORY;
        case BAD_OPERATION_VAL:
            return BAD_OPERATION;
        case INTERNAL_VAL:
            return INTERNAL;
        case INVALID_REFERENCE_VAL:
            return INVALID_REFERENCE;
        case NOT_IMPLEMENTED_VAL:
            return NOT_IMPLEMENTED;
        case LICENSE_VAL:
            return LICENSE;
        }
        return IT_ENUM_MAX;
    }

    /**
     * For example, TIMEOUT gives the text TIMEOUT; a code outside 0 to 14 falls through to
     * IT_ENUM_MAX.
     */
    public String toString() {
        switch (category) {
        case NO_PERMISSION_VAL:
            return "NO_PERMISSION";
        case CONNECTION_FAILURE_VAL:
            return "CONNECTION_FAILURE";
        case MARSHAL_ERROR_VAL:
            return "MARSHAL_ERROR";
        case NOT_EXIST_VAL:
            return "NOT_EXIST";
        case TRANSIENT_VAL:
            return "TRANSIENT";
        case UNKNOWN_VAL:
            return "UNKNOWN";
        case TIMEOUT_VAL:
            return "TIMEOUT";
        case VERSION_ERROR_VAL:
            return "VERSION_ERROR";
        case NOT_UNDERSTOOD_VAL:
            return "NOT_UNDERSTOOD";
        case MEMORY_VAL:
            return "MEMORY";
        case BAD_OPERATION_VAL:
            return "BAD_OPERATION";
        case INTERNAL_VAL:
            return "INTERNAL";
        case INVALID_REFERENCE_VAL:
            return "INVALID_REFERENCE";
        case NOT_IMPLEMENTED_VAL:
            return "NOT_IMPLEMENTED";
        case LICENSE_VAL:
            return "LICENSE";
        }
        return "IT_ENUM_MAX";
    }
}
