package com.ai.ipu.basic.log.impl;

/**
 * Log levels; each describes itself by the name that Log4j2 and Logback parse.
 */
public enum IpuLevel {
    TRACE, DEBUG, INFO, WARN, ERROR;

    public String getDescription() {
        return name();
    }
}
