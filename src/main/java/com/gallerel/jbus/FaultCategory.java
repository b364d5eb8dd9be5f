package com.gallerel.jbus;

/**
 * Instances exist only as the constants below, since the constructor is private. fromInt returns
 * those same objects, so == comparison works.
 */
public final class FaultCategory {

    public static final int NO_PERMISSION_VAL = 0;

    /**
     * Each instance's value must equal its _VAL constant. fromInt and toString rely on that
     * pairing, so a new category needs all three updated together.
     */
    public static final FaultCategory NO_PERMISSION = new FaultCategory(0);

    public static final int CONNECTION_FAILURE_VAL = 1;

    public static final FaultCategory CONNECTION_FAILURE = new FaultCategory(1);

    public static final int MARSHAL_ERROR_VAL = 2;

    public static final FaultCategory MARSHAL_ERROR = new FaultCategory(2);

    public static final int NOT_EXIST_VAL = 3;

    public static final FaultCategory NOT_EXIST = new FaultCategory(3);

    public static final int TRANSIENT_VAL = 4;

    public static final FaultCategory TRANSIENT = new FaultCategory(4);

    public static final int UNKNOWN_VAL = 5;

    public static final FaultCategory UNKNOWN = new FaultCategory(5);

    public static final int TIMEOUT_VAL = 6;

    public static final FaultCategory TIMEOUT = new FaultCategory(6);

    public static final int VERSION_ERROR_VAL = 7;

    public static final FaultCategory VERSION_ERROR = new FaultCategory(7);

    public static final int NOT_UNDERSTOOD_VAL = 8;

    public static final FaultCategory NOT_UNDERSTOOD = new FaultCategory(8);

    public static final int MEMORY_VAL = 9;

    public static final FaultCategory MEMORY = new FaultCategory(9);

    public static final int BAD_OPERATION_VAL = 10;

    public static final FaultCategory BAD_OPERATION = new FaultCategory(10);

    public static final int INTERNAL_VAL = 11;

    public static final FaultCategory INTERNAL = new FaultCategory(11);

    public static final int INVALID_REFERENCE_VAL = 12;

    public static final FaultCategory INVALID_REFERENCE = new FaultCategory(12);

    public static final int NOT_IMPLEMENTED_VAL = 13;

    public static final FaultCategory NOT_IMPLEMENTED = new FaultCategory(13);

    public static final int LICENSE_VAL = 14;

    public static final FaultCategory LICENSE = new FaultCategory(14);

    /**
     * Sentinel holding Integer.MAX_VALUE. fromInt returns it for any unmapped int, such as 15 or
     * -1.
     */
    public static final FaultCategory IT_ENUM_MAX = new FaultCategory(2147483647);

    int category;

    private FaultCategory(int category) {
        this.category = category;
    }

    public int value() {
        return category;
    }

    /**
     * Returns a shared instance and never null; an out-of-range input yields IT_ENUM_MAX.
     */
    public static FaultCategory fromInt(int i) {
        switch (i) {
        case 0:
            return NO_PERMISSION;
        case 1:
            return CONNECTION_FAILURE;
        case 2:
            return MARSHAL_ERROR;
        case 3:
            return NOT_EXIST;
        case 4:
            return TRANSIENT;
        case 5:
            return UNKNOWN;
        case 6:
            return TIMEOUT;
        case 7:
            return VERSION_ERROR;
        case 8:
            return NOT_UNDERSTOOD;
        case 9:
            return MEMORY;
        case 10:
            return BAD_OPERATION;
        case 11:
            return INTERNAL;
        case 12:
            return INVALID_REFERENCE;
        case 13:
            return NOT_IMPLEMENTED;
        case 14:
            return LICENSE;
        }
        return IT_ENUM_MAX;
    }

    /**
     * Prints the constant's name. IT_ENUM_MAX falls through to the default text.
     */
    public String toString() {
        switch (category) {
        case 0:
            return "NO_PERMISSION";
        case 1:
            return "CONNECTION_FAILURE";
        case 2:
            return "MARSHAL_ERROR";
        case 3:
            return "NOT_EXIST";
        case 4:
            return "TRANSIENT";
        case 5:
            return "UNKNOWN";
        case 6:
            return "TIMEOUT";
        case 7:
            return "VERSION_ERROR";
        case 8:
            return "NOT_UNDERSTOOD";
        case 9:
            return "MEMORY";
        case 10:
            return "BAD_OPERATION";
        case 11:
            return "INTERNAL";
        case 12:
            return "INVALID_REFERENCE";
        case 13:
            return "NOT_IMPLEMENTED";
        case 14:
            return "LICENSE";
        }
        return "IT_ENUM_MAX";
    }
}
