/*
 * Stand-in for the bus's C++ runtime: the logging natives of JBusLogging. The
 * runtime's log goes to log4j through Log4JUtils, under the subsystem IT_BUS,
 * and its filter level is the one log4j gives the bus's loggers.
 */
package com.gallerel.jbus.util;

class JBusLoggingJni {

    private static final String SUBSYSTEM = "IT_BUS";

    static void TRACELOG_WITH_LEVEL(short level, String message) {
        Log4JUtils.logArtixInternals(SUBSYSTEM, SUBSYSTEM, level, message);
    }

    static void TRACELOG(String message) {
        TRACELOG_WITH_LEVEL(LogTraceLevel.IT_TRACE.level, message);
    }

    static short getLogFilterLevel() {
        com.gallerel.common.log4j.Log4JUtils.initializeLogging();
        return (short) Log4JUtils.getFilterForSubSystem(SUBSYSTEM);
    }
}
