package org.apache.commons.logging;

/**
 * The logging calls that the libraries on the class path make (pdfbox, flying saucer).
 */
public interface Log {

    /**
     * LogImpl answers false, so debug output is never produced.
     */
    boolean isDebugEnabled();

    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);
}
