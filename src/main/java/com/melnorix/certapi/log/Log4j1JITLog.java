/*
 * Passes each JITLog call, with or without a throwable, straight to the log4j 1.x Logger given at
 * construction, at the level of the same name.
 */
package com.melnorix.certapi.log;

import org.apache.log4j.Logger;

/**
 * JITLog over a log4j 1.x Logger.
 */
public class Log4j1JITLog implements JITLog
{
    /**
     * The adapter's only state; it adds nothing to messages.
     */
    private final Logger log;

    public Log4j1JITLog(Logger log)
    {
        this.log = log;
    }

    /**
     * The throwable goes to log4j as the second argument, so its stack trace is printed after the
     * message.
     */
    public void trace(String message, Throwable exception) { log.trace(message, exception); }

    public void debug(String message, Throwable exception) { log.debug(message, exception); }

    public void warn(String message, Throwable exception) { log.warn(message, exception); }

    public void info(String message, Throwable exception) { log.info(message, exception); }

    public void error(String message, Throwable exception) { log.error(message, exception); }

    public void trace(String message) { log.trace(message); }

    public void debug(String message) { log.debug(message); }

    public void warn(String message) { log.warn(message); }

    public void info(String message) { log.info(message); }

    public void error(String message) { log.error(message); }

    public boolean isDebugEnabled() { return log.isDebugEnabled(); }

    /**
     * The log4j 1.x Logger offers debug and info shortcuts but none for WARN or ERROR, so those
     * two checks go through isEnabledFor with the level.
     */
    public boolean isWarnEnabled() { return log.isEnabledFor(org.apache.log4j.Level.WARN); }

    public boolean isInfoEnabled() { return log.isInfoEnabled(); }

    public boolean isErrorEnabled() { return log.isEnabledFor(org.apache.log4j.Level.ERROR); }
}
