/*
 * Renders a throwable's stack trace, with causes as printStackTrace prints them, into one String.
 */
package com.gallerel.jbus.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils
{
    public static String getStackTrace(Throwable t)
    {
        StringWriter s = new StringWriter();
        PrintWriter p = new PrintWriter(s);
        t.printStackTrace(p);
        p.flush();
        return s.toString();
    }
}
