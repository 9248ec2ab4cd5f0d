/*
 * Adapts the project's ILogger interface to an SLF4J logger and changes that logger's level at
 * runtime by reaching into whichever backend is present. info and debug check the level before
 * forwarding, while warn and error always forward. setLevel tries Log4j2 core, then Logback, and
 * otherwise only logs a warning.
 */
package com.ai.ipu.common.log;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.impl.IpuLevel;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log4j2Logger implements ILogger {

    private Logger logger;

    public Log4j2Logger(Class<?> clazz) {
        logger = LoggerFactory.getLogger(clazz);
    }

    public Log4j2Logger(String name) {
        logger = LoggerFactory.getLogger(name);
    }

    public void info(String message) {
        if (logger.isInfoEnabled())
            logger.info(message);
    }

    public void info(String message, Throwable tr) {
        if (logger.isInfoEnabled())
            logger.info(message, tr);
    }

    @Override
    public void debug(String message) {
        if (logger.isDebugEnabled())
            logger.debug(message);
    }

    public void debug(String message, Throwable t) {
        if (logger.isDebugEnabled())
            logger.debug(message, t);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void warn(String message, Throwable t) {
        logger.warn(message, t);
    }

    @Override
    public void error(String message) {
        logger.error(message);
    }

    @Override
    public void error(String message, Throwable t) {
        logger.error(message, t);
    }

    /**
     * Maps the level through its description string to the backend's own level type; the method
     * never throws, because every failure is caught and reported through this same logger.
     */
    public void setLevel(IpuLevel level) {
        try {
            // Raises a NoClassDefFoundError when Log4j2 core classes are absent; its cause is
            // rethrown so the ClassNotFoundException can be recognised.
            LoggerContext logContext = LoggerContext.getContext(false);
            logContext.getLogger(logger.getName()).setLevel(Level.toLevel(level.getDescription()));
        } catch (Throwable e) {
            Throwable cause;
            // Rethrowing the cause lets the catch test whether the root problem was a missing
            // class; if the error had no cause, throwing null raises NullPointerException, which
            // lands in the else branch below.
            try {
                cause = e.getCause();
                throw cause;
            } catch (Throwable t) {
                if (t instanceof ClassNotFoundException) {
                    try {
                        // Works only when SLF4J is bound to Logback; any other binding throws
                        // ClassCastException, which has no cause, so it ends in the warn-and-error
                        // branch.
                        ch.qos.logback.classic.Logger log = (ch.qos.logback.classic.Logger) logger;
                        log.setLevel(ch.qos.logback.classic.Level.toLevel(level.getDescription()));
                    } catch (Throwable ex) {
                        try {
                            cause = ex.getCause();
                            throw cause;
                        } catch (Throwable tr) {
                            if (tr instanceof ClassNotFoundException) {
                                logger.warn("不支持setLevel");
                            } else {
                                logger.warn("不支持setLevel");
                                logger.error(tr.toString());
                            }
                        }

                    }
                } else {
                    logger.warn("不支持setLevel");
                    logger.error(t.toString());
                }
            }
        }
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }
}
