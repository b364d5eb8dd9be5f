/*
 * Static logging calls that forward messages to native methods from the it_bus_jni library.
 * Throwable forms turn the stack trace into text and call the string forms, which log "(null)" for
 * a null message.
 */
package com.gallerel.jbus.util;

public class JBusLogging {

  static {
    NativeLibraryLoader.loadLibrary( "it_bus_jni");
  }

  public static void traceLogWithLevel(final LogTraceLevel tli, Throwable ex) {
    traceLogWithLevel(tli, ThrowableUtils.getStackTrace(ex));
  }

  public static void traceLog(Throwable ex) {
    traceLog(ThrowableUtils.getStackTrace(ex));
  }
  public static void traceLogWithLevel(final LogTraceLevel tli, final String msg, Throwable ex) {
    traceLogWithLevel(tli, msg + "\n" + ThrowableUtils.getStackTrace(ex));
  }

  public static void traceLog(final String msg, Throwable ex) {
    traceLog(msg + "\n" + ThrowableUtils.getStackTrace(ex));
  }
  public static void traceLogWithLevel(final LogTraceLevel tli, final String msg) {
    final String message = ( msg == null ? "(null)" : msg);

    // A message is logged only when its level shares a bit with the native filter mask.
    if ((LOG_FILTER_LEVEL & tli.level) != 0) {
      TRACELOG_WITH_LEVEL(tli.level, message);
    }
  }

  public static void traceLog(final String msg) {
    final String message = ( msg == null ? "(null)" : msg);

    if ((LOG_FILTER_LEVEL & LogTraceLevel.IT_TRACE.level) != 0) {
      TRACELOG(message);
    }
  }

  private static native void TRACELOG_WITH_LEVEL(final short level, final String message);
  private static native void TRACELOG(final String message);
  private static native short getLogFilterLevel();

  /**
   * Read once during class initialization. The static block above runs first, so the library is
   * already loaded.
   */
  public final static short LOG_FILTER_LEVEL = getLogFilterLevel();
}
