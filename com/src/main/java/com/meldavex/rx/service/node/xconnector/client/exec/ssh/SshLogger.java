/*
 * Adapts the SSH library's Logger interface to Log4j, so messages from the SSH client go to the
 * application's log output. Each level method forwards directly to one Log4j logger. The numeric
 * log call maps library levels onto those same methods. The enabled checks let callers skip
 * building messages that would be dropped, and setLevel changes how verbose SSH logging is at
 * runtime.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.util.LogUtil;
import com.meldavex.ssh.log.Logger;

import java.util.Locale;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

public class SshLogger implements Logger
{
    /**
     * LogManager returns the same logger for a given name, so every SshLogger shares one
     * "com.meldavex.ssh" logger, and setLevel on any of them changes the level for all.
     */
    private final org.apache.logging.log4j.Logger logger = LogManager.getLogger("com.meldavex.ssh");

    @Override
    public void trace(Object o) { logger.trace(o); }

    @Override
    public void trace(Object o, Throwable throwable) { logger.trace(o, throwable); }

    @Override
    public boolean isTraceEnabled() { return logger.isTraceEnabled(); }

    /**
     * Unlike the trace methods, the debug through error methods are final. A subclass can
     * therefore reroute only trace output, including trace calls that arrive through log with
     * level 5.
     */
    @Override
    public final void debug(Object object) { logger.debug(object); }

    @Override
    public final void debug(Object object, Throwable throwable) { logger.debug(object, throwable); }

    @Override
    public final boolean isDebugEnabled() { return logger.isDebugEnabled(); }

    @Override
    public final void info(Object object) { logger.info(object); }

    @Override
    public final void info(Object object, Throwable throwable) { logger.info(object, throwable); }

    @Override
    public final boolean isInfoEnabled() { return logger.isInfoEnabled(); }

    @Override
    public final void warn(Object object) { logger.warn(object); }

    @Override
    public final void warn(Object object, Throwable throwable) { logger.warn(object, throwable); }

    @Override
    public final void error(Object object) { logger.error(object); }

    @Override
    public final void error(Object object, Throwable throwable) { logger.error(object, throwable); }

    @Override
    public void log(int level, Object object, Throwable throwable)
    {
        // 1 = error, 2 = warn, 3 = info, 4 = debug, 5 = trace; other levels are ignored
        switch (level)
        {
        case 1: error(object, throwable); break;
        case 2: warn(object, throwable); break;
        case 3: info(object, throwable); break;
        case 4: debug(object, throwable); break;
        case 5: trace(object, throwable); break;
        // Levels outside 1 to 5, such as 0 or 6, drop both the message and the throwable without
        // logging anything.
        default: break;
        }
    }

    /**
     * Reports the JVM default locale, not the English locale that SshSessionFactory passes to each
     * Session.
     */
    @Override
    public Locale getLocale() { return Locale.getDefault(); }

    public void setLevel(Level logLevel) { LogUtil.setLogLevel(logger, logLevel); }
}
