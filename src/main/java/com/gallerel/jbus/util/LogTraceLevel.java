/*
 * Fixed set of trace-level objects, each wrapping one short bit value that value() returns. The
 * private constructor means the seven public constants are the only instances, and their numbers
 * match the priority bits in Log4JUtils, from 0x0001 up to 0x0040 for fatal.
 */
package com.gallerel.jbus.util;

public class LogTraceLevel
{
    public short value()
    {
        return level;
    }

    final public short level;

    protected static final short IT_TRACE_FATAL_LEVEL = 0x0040; // 64

    protected static final short IT_TRACE_ERROR_LEVEL = 0x0020; // 32

    // Variants
    protected static final short IT_TRACE_WARNING_LEVEL = 0x0010; // 16

    protected static final short IT_TRACE_LEVEL = 0x0004; // 4

    protected static final short IT_TRACE_BUFFER_LEVEL = 0x0002; // 2

    protected static final short IT_TRACE_METHODS_LEVEL = 0x0001; // 1

    /**
     * Shares the value 1 with IT_TRACE_METHODS_LEVEL, so value() cannot tell IT_TRACE_METHODS from
     * IT_TRACE_METHODS_INTERNAL, although the two constants are distinct objects.
     */
    protected static final short IT_TRACE_METHODS_INTERNAL_LEVEL = 0x0001; // 1

    private LogTraceLevel(final short level)
    {
        this.level = level;
    }

    // Macros
    public static final LogTraceLevel IT_TRACE_FATAL =
        new LogTraceLevel(IT_TRACE_FATAL_LEVEL);

    public static final LogTraceLevel IT_TRACE_ERROR =
        new LogTraceLevel(IT_TRACE_ERROR_LEVEL);

    public static final LogTraceLevel IT_TRACE_WARNING =
        new LogTraceLevel(IT_TRACE_WARNING_LEVEL);

    public static final LogTraceLevel IT_TRACE = new LogTraceLevel(IT_TRACE_LEVEL);

    public static final LogTraceLevel IT_TRACE_BUFFER =
        new LogTraceLevel(IT_TRACE_BUFFER_LEVEL);

    public static final LogTraceLevel IT_TRACE_METHODS =
        new LogTraceLevel(IT_TRACE_METHODS_LEVEL);

    public static final LogTraceLevel IT_TRACE_METHODS_INTERNAL =
        new LogTraceLevel(IT_TRACE_METHODS_INTERNAL_LEVEL);
}
