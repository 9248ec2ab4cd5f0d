package com.ai.ipu.common.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.basic.log.impl.IpuLevel;

import org.junit.Test;

/**
 * Runs with SLF4J bound to Log4j2.
 */
public class Log4j2LoggerTest {

    @Test
    public void setLevelMovesTheLog4j2LevelBothWays() {
        Log4j2Logger logger = new Log4j2Logger(Log4j2LoggerTest.class);
        logger.setLevel(IpuLevel.DEBUG);
        assertTrue(logger.isDebugEnabled());
        logger.setLevel(IpuLevel.WARN);
        assertFalse(logger.isDebugEnabled());
    }
}
