package com.ai.ipu.basic.log;

import com.ai.ipu.common.log.Log4j2Logger;

public class IpuLoggerFactory {

    public static ILogger createLogger(Class<?> clazz) {
        return new Log4j2Logger(clazz);
    }
}
