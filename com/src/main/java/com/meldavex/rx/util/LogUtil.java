package com.meldavex.rx.util;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.jetbrains.annotations.Nullable;

public class LogUtil {
    /**
     * Holds the root level in force before the first override. Null means no override is active.
     */
    @Nullable private static Level rootDefaultLevel = null;

    public static synchronized void resetRootLogLevel() {
        if (rootDefaultLevel != null) {
            LoggerContext context = (LoggerContext) LogManager.getContext();
            Configuration configuration = context.getConfiguration();

            configuration.getLoggerConfig("").setLevel(rootDefaultLevel);
            context.updateLoggers();

            LogManager.getRootLogger().info("Reset root logging to level " + rootDefaultLevel);

            // Cleared so a later setRootLogLevel records the level again.
            rootDefaultLevel = null;
        }
    }

    public static synchronized void setMaxRootLogLevel() {
        setRootLogLevel(Level.TRACE);
    }

    public static synchronized void setRootLogLevel(Level level) {
        LoggerContext context = (LoggerContext) LogManager.getContext();
        Configuration configuration = context.getConfiguration();
        LoggerConfig loggerConfig = configuration.getLoggerConfig("");

        // Only the first call takes effect. Later calls before resetRootLogLevel do nothing, so
        // the saved default is never overwritten with an override.
        if (rootDefaultLevel == null) {
            rootDefaultLevel = loggerConfig.getLevel();
            loggerConfig.setLevel(level);
            context.updateLoggers();
            LogManager.getRootLogger().info("Set root logging to level " + level);
        }
    }

    /**
        Sets the logging level for a specific logger in the current context.  If the logger is not currently configured,
        this method will configure it -- the new logger is additive, so events still reach the ancestor's appenders.

        The previous level is returned so that the log level can be restored via:

                Level oldLevel = setLogLevel("com.foo", Level.DEBUG);
                try {
                }
                finally {
                    setLogLevel("com.foo", oldLevel);
                }


     */
    public static synchronized Level setLogLevel(String loggerName, Level level) {

        LoggerContext context = (LoggerContext)LogManager.getContext();

        Configuration configuration = context.getConfiguration();
        // When no config exists under this exact name, this returns the nearest ancestor's config.
        LoggerConfig loggerConfig = configuration.getLoggerConfig(loggerName);

        // The level in effect before the change. Returning it lets callers restore it.
        Level oldLevel = loggerConfig.getLevel();

        if (!loggerConfig.toString().equals(loggerName)) {
            // Logger is being inherited from a parent.  Create a logger for the
            // specified log name.
            loggerConfig = new LoggerConfig(loggerName, oldLevel, true);
            configuration.addLogger(loggerName, loggerConfig);
        }

        loggerConfig.setLevel(level);
        context.updateLoggers();

        LogManager.getRootLogger().info("Set {} logging level to {}", loggerName, level);

        return oldLevel;
    }

    /**
     * Events from an additive logger also reach its parents' appenders, so the search walks up the
     * parents. It stops after the first non-additive logger. A null logger does nothing.
     */
    public static synchronized void ensureConsoleAppenderIsPresent(@Nullable Logger logger) {
        boolean foundConsoleAppender = false;
        // Throws ClassCastException unless the logger comes from the log4j core implementation.
        org.apache.logging.log4j.core.Logger originalLogger = (org.apache.logging.log4j.core.Logger)logger;
        org.apache.logging.log4j.core.Logger coreLogger = originalLogger;

        while (coreLogger != null && !foundConsoleAppender) {
            for (Map.Entry<String, Appender> entry: coreLogger.getAppenders().entrySet()) {
                if (entry.getValue() instanceof ConsoleAppender) {
                    foundConsoleAppender = true;
                    break;
                }
            }

            if (!coreLogger.isAdditive()) {
                break;
            }
            coreLogger = coreLogger.getParent();
        }
        if (!foundConsoleAppender && originalLogger != null) {
            // Message-only layout.
            Layout<? extends Serializable> layout = PatternLayout.createLayout("%m%n",
                    null, null, null, null, true, false, null, null);
            ConsoleAppender appender = ConsoleAppender.createAppender(layout, null, "SYSTEM_ERR", "Console", "false", "true");

            originalLogger.addAppender(appender);
            // The appender does not emit until started.
            appender.start();
        }
    }

    /**
     * Returns the first FileAppender's file found on the same additive parent chain, or null if
     * there is none or the logger is null.
     */
    public static synchronized @Nullable String getLogFileName(@Nullable Logger logger) {
        org.apache.logging.log4j.core.Logger coreLogger = (org.apache.logging.log4j.core.Logger)logger;

        while (coreLogger != null) {
            for (Map.Entry<String, Appender> entry: coreLogger.getAppenders().entrySet()) {
                if (entry.getValue() instanceof FileAppender) {
                    return ((FileAppender)entry.getValue()).getFileName();
                }
            }

            if (!coreLogger.isAdditive()) {
                break;
            }
            coreLogger = coreLogger.getParent();
        }
        return null;
    }

    public static void logHostInfo(Logger logger) {
        logger.info("Running with build version " + BuildProperties.getVersion());
        logger.info("MULTI_PROCESSOR is: " + Platform.isMultiProcessor());
        logger.info("HOST_ADDRESS is: " + LocalHost.getInstance().getAddress().getHostAddress());
        logger.info("HOST_NAME is: " + LocalHost.getInstance().getCanonicalName());
        logger.info("USER_NAME is: " + System.getProperty("user.name"));
        // Integer division truncates, e.g. 536870912 bytes logs "512MB".
        logger.info("Maximum memory is: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + "MB");

        PathPolicy.getInstance().logLocations(logger);
    }

    /**
     * Logs a message at debug level, but only logs the exception if the logger is enabled at the given level,
     * otherwise the exception just gets flattened into the string.
     */
    public static void debug(Logger logger, String message, Level levelForException, Throwable exception) {
        if (logger.isEnabled(levelForException)) {
            logger.debug(message, exception);
        } else {
            // Produce something useful in the debug message, at least.
            message += ": ";
            if (exception instanceof RXException) {
                message += exception.getMessage();
            } else {
                // toString gives the class name plus message. RXException contributes only its
                // message.
                message += exception.toString();
            }
            logger.debug(message);
        }
    }

    /**
     * Logs a message at warning level, but only logs the exception if the logger is enabled at the given level,
     * otherwise the exception just gets flattened into the string.
     */
    public static void warn(Logger logger, String message, Level levelForException, Throwable exception) {
        if (logger.isEnabled(levelForException)) {
            logger.warn(message, exception);
        } else {
            // Produce something useful in the warning message, at least.
            if (exception instanceof RXException) {
                message += exception.getMessage();
            } else {
                message += exception.toString();
            }
            logger.warn(message);
        }
    }

    public static void setLogLevel(Logger logger, Level logLevel) {
        LoggerContext context = (LoggerContext) LogManager.getContext();
        Configuration configuration = context.getConfiguration();
        LoggerConfig loggerConfig = configuration.getLoggerConfig(logger.getName());
        // getLoggerConfig falls back to an ancestor's config, so a name mismatch means this logger
        // has none of its own.
        if (loggerConfig.getName().equals(logger.getName())) {
            // The config is the logger's own -- change it directly.
            loggerConfig.setLevel(logLevel);
        } else {
            // The config is inherited.  Create a new one of our own and add it to the configuration.
            // The new config is not additive.
            List<AppenderRef> appenders = loggerConfig.getAppenderRefs();
            Filter filter = loggerConfig.getFilter();
            // The new config copies the ancestor's appender refs, filter and location setting, so
            // output goes to the same places. It is non-additive so events are not also passed up
            // to those same appenders twice.
            LoggerConfig newConfig = LoggerConfig.createLogger(
                    false, logLevel, logger.getName(), Boolean.toString(loggerConfig.isIncludeLocation()), appenders.toArray(new AppenderRef[appenders.size()]),
                    null, configuration, filter);

            for(Appender appender: loggerConfig.getAppenders().values()) {
                newConfig.addAppender(appender,null,null);
            }
            configuration.addLogger(logger.getName(), newConfig);
        }
        context.updateLoggers();
    }

    /**
     * Returns true if the logger's level is TRACE or more verbose.
     */
    public static boolean isVerboseLogger(Logger logger) {
        // True for TRACE and ALL.
        return logger.getLevel().isLessSpecificThan(Level.TRACE);
    }

    private LogUtil() {
    }
}
