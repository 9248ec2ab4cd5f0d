package com.ai.ipu.common.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.basic.log.impl.IpuLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Runs in its own surefire execution, with SLF4J bound to Logback and no log4j-core.
 */
public class Log4j2LoggerLogbackTest {

    @Test
    public void setLevelFallsBackToLogbackAndMessagesReachIt() throws Exception {
        Log4j2Logger logger = new Log4j2Logger("logback.test");
        assertTrue(logger.isDebugEnabled());
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            logger.setLevel(IpuLevel.INFO);
            logger.debug("debug line");
            logger.info("info line");
            logger.warn("warn line");
            logger.error("error line");
        } finally {
            System.setOut(console);
        }
        assertFalse(logger.isDebugEnabled());
        String text = out.toString("UTF-8");
        assertTrue(text, text.contains("INFO logback.test - info line"));
        assertTrue(text, text.contains("warn line") && text.contains("error line"));
        assertFalse(text, text.contains("debug line"));
    }
}
