package org.apache.commons.logging;

/**
 * Writes warnings and errors to standard error; debug and info messages are dropped.
 */
public class LogImpl implements Log {

    public boolean isDebugEnabled() { return false; }

    public void debug(Object message) { }

    public void debug(Object message, Throwable t) { }

    public void info(Object message) { }

    public void warn(Object message) { warn(message, null); }

    public void warn(Object message, Throwable t) { write("WARN", message, t); }

    public void error(Object message) { error(message, null); }

    public void error(Object message, Throwable t) { write("ERROR", message, t); }

    protected void write(String level, Object message, Throwable t) {
        System.err.println(level + ": " + message + (t != null ? " (" + t + ")" : ""));
    }
}
