/*
 * One-argument warn and error pass a null cause to their two-argument forms, and both levels go
 * through write. isDebugEnabled answers false, so callers that check it first skip building debug
 * text.
 */
package org.apache.commons.logging;

/**
 * Writes warnings and errors to standard error; debug and info messages are dropped.
 */
public class LogImpl implements Log {

    @Override
    public boolean isDebugEnabled() { return false; }

    @Override
    public void debug(Object message) { }

    @Override
    public void debug(Object message, Throwable t) { }

    @Override
    public void info(Object message) { }

    @Override
    public void warn(Object message) { warn(message, null); }

    @Override
    public void warn(Object message, Throwable t) { write("WARN", message, t); }

    @Override
    public void error(Object message) { error(message, null); }

    @Override
    public void error(Object message, Throwable t) { write("ERROR", message, t); }

    /**
     * Adds the cause in parentheses only when one is given, for example "ERROR: page broken
     * (java.lang.IllegalStateException: x)".
     */
    protected void write(String level, Object message, Throwable t) {
        System.err.println(level + ": " + message + (t != null ? " (" + t + ")" : ""));
    }
}
