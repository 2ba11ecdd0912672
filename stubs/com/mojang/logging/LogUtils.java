// Stand-in for LogUtils (Mojang logging): hands out an slf4j logger named after the calling class.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtils {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private LogUtils() {}

    public static Logger getLogger() {
        Class<?> caller;
        try {
            caller = WALKER.getCallerClass();
        } catch (RuntimeException e) {
            caller = null;
        }
        return caller == null ? LoggerFactory.getLogger("minecraft") : LoggerFactory.getLogger(caller);
    }
}
