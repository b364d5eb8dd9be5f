/*
 * Connects an integer priority scheme to Log4J in both directions. A message with a numeric
 * priority goes to the Log4J logger named ARTIX_SUBSYSTEM_PREFIX plus "." plus a subsystem. A
 * logger's effective Level is turned back into a bitmask of the priorities that Level lets
 * through. Subsystem names are found among the loggers the repository currently holds under the
 * prefix. The two private converters hold the whole mapping, so keep them in step when either one
 * changes.
 */
package com.gallerel.jbus.util;

import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4JUtils
{
    private static final int LOG_NO_EVENTS = 0x0000;

    private static final int LOG_ALL_EVENTS = 0x00FF;

    /**
     * Priority bits: the low nibble holds the info grades, and 0x10 upward hold warning, error and
     * fatal, so a filter is an OR of these bits.
     */
    private static final int LOG_INFO_LOW = 0x0001;

    private static final int LOG_INFO_MED = 0x0002;

    private static final int LOG_INFO_HIGH = 0x0004;

    private static final int LOG_INFO = 0x0001;

    private static final int LOG_ALL_INFO = 0x000F;

    private static final int LOG_WARNING = 0x0010;

    private static final int LOG_ERROR = 0x0020;

    private static final int LOG_FATAL_ERROR = 0x0040;

    private static final String ARTIX_SUBSYSTEM_PREFIX = "com.gallerel.ARTIX";

    private static final Logger LOGGER = Logger.getLogger(Log4JUtils.class);

    public static void logArtixInternals(String subSystemName,
        String subSystem,
        int priority,
        String msg)
    {
        Logger log = Logger.getLogger(ARTIX_SUBSYSTEM_PREFIX + "." + subSystem);

        // convert the priority to a Log4J Level
        Level level = convertToLevel(priority);

        if (level != null)
        {
            log.log(level, msg);
        }
        else
        {
            // A priority that is not one of the single bits known to convertToLevel, such as the
            // combined mask 0x03 or 0, is still logged, but at ERROR and with the raw number
            // shown.
            log.log(Level.ERROR, "No Log4J Level matches priority: " + priority
                + ". MESSAGE: " + msg);
        }
    }

    public static int getFilterForLogger()
    {

        // The effective level comes from the nearest ancestor that has a level set, so with
        // nothing set on the prefix logger the root level decides.
        Level l = Logger.getLogger(ARTIX_SUBSYSTEM_PREFIX).getEffectiveLevel();

        int artixPriority = convertLevelToArtFilter(l);

        LOGGER.debug("SUB_SYSTEM: " + "*" + " | LEVEL:" + l + " | PRIORITY: "
            + artixPriority);

        return artixPriority;
    }

    public static int getFilterForSubSystem(String subSystem)
    {
        Level l = Logger.getLogger(ARTIX_SUBSYSTEM_PREFIX + "." + subSystem).getEffectiveLevel();

        int artixPriority = convertLevelToArtFilter(l);

        LOGGER.debug("SUB_SYSTEM: " + subSystem + " | LEVEL:" + l
            + " | PRIORITY: " + artixPriority);

        return artixPriority;
    }

    public static Object[] getArtixSubSystemLoggerNames()
    {
        ArrayList result = new ArrayList();

        Logger artixLogger = Logger.getLogger(ARTIX_SUBSYSTEM_PREFIX);

        // Only loggers already created in the repository are listed, so a subsystem appears only
        // once something has asked for its logger.
        Enumeration loggers =
            artixLogger.getLoggerRepository().getCurrentLoggers();

        int parentLength = ARTIX_SUBSYSTEM_PREFIX.length();

        while (loggers.hasMoreElements())
        {
            Logger l = (Logger)loggers.nextElement();

            String loggerName = l.getName();

            // The prefix logger itself is excluded. The dot after the prefix is dropped:
            // "com.gallerel.ARTIX.a.b" gives "a.b".
            if (!loggerName.equals(ARTIX_SUBSYSTEM_PREFIX)
                && loggerName.startsWith(ARTIX_SUBSYSTEM_PREFIX))
            {
                String subSystem = loggerName.substring(parentLength + 1);
                result.add(subSystem);
            }
        }

        return result.toArray(new String[result.size()]);
    }

    private static Level convertToLevel(int priority)
    {
        // Each single priority bit maps to one Level: 0x01 and 0x02 both become DEBUG and 0x04
        // becomes INFO, while any other value, including OR-ed masks, gives null.
        switch (priority)
        {
        case LOG_INFO_LOW:
            return Level.DEBUG;
        case LOG_INFO_MED:
            return Level.DEBUG;
        case LOG_INFO_HIGH:
            return Level.INFO;
        case LOG_WARNING:
            return Level.WARN;
        case LOG_ERROR:
            return Level.ERROR;
        case LOG_FATAL_ERROR:
            return Level.FATAL;
        default:
            return null;
        }
    }

    /**
     * Builds a cumulative mask of every priority at or above the level. WARN gives 0x10|0x20|0x40
     * = 0x70, and INFO adds 0x04 for 0x74 but leaves out 0x01 and 0x02, which convertToLevel sends
     * to DEBUG. DEBUG and any unlisted level such as ALL give 0xFF, and OFF gives 0.
     */
    private static int convertLevelToArtFilter(Level l)
    {
        int artixFilter = LOG_NO_EVENTS;

        if (l.equals(Level.FATAL))
        {
            artixFilter = LOG_FATAL_ERROR;
        }
        else if (l.equals(Level.ERROR))
        {
            artixFilter = LOG_ERROR | LOG_FATAL_ERROR;
        }
        else if (l.equals(Level.WARN))
        {
            artixFilter = LOG_WARNING | LOG_ERROR | LOG_FATAL_ERROR;
        }
        else if (l.equals(Level.INFO))
        {
            artixFilter =
                LOG_INFO_HIGH | LOG_WARNING | LOG_ERROR | LOG_FATAL_ERROR;
        }
        else if (l.equals(Level.DEBUG))
        {
            artixFilter = LOG_ALL_EVENTS;
        }
        else if (l.equals(Level.OFF))
        {
            artixFilter = LOG_NO_EVENTS;
        }
        else
        {
            artixFilter = LOG_ALL_EVENTS;
        }


        return artixFilter;
    }
}
