/*
 * Captures standard error while logging at every level, then checks that only warnings and errors
 * were printed, in their exact formats.
 */
package org.apache.commons.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LogFactoryTest {

    @Test
    public void warningsAndErrorsGoToStandardError() {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on, so every println reaches the buffer before it is read.
        System.setErr(new PrintStream(buf, true));
        try {
            Log log = LogFactory.getLog(LogFactoryTest.class);
            log.debug("hidden");
            log.info("hidden");
            log.warn("font missing");
            log.error("page broken", new IllegalStateException("x"));
        } finally {
            System.setErr(err);
        }
        String out = buf.toString();
        assertTrue(out.contains("WARN: font missing"));
        assertTrue(out.contains("ERROR: page broken (java.lang.IllegalStateException: x)"));
        assertFalse(out.contains("hidden"));
    }
}
