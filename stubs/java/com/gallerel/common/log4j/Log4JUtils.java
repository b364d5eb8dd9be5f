/*
 * Stand-in for the maker's common log4j helper: sets up log4j once, with its
 * basic console configuration when nothing configured it before.
 */
package com.gallerel.common.log4j;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class Log4JUtils {

    public static synchronized void initializeLogging() {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
        }
    }
}
