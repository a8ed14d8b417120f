/*
 * Extends Log4j's ExtendedLoggerWrapper, which forwards every call to the wrapped logger. Only
 * logMessage, the step reached after the level check, is overridden to rewrite the message. The
 * wrapped logger must be an ExtendedLogger, or the constructor's cast throws ClassCastException.
 */
package com.meldavex.rx.util;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;

/**
 * A logger that puts a fixed prefix (for example the name of a channel) in front of every message it logs, and
 * otherwise behaves like the logger it wraps.
 */
public class PrefixLogger extends ExtendedLoggerWrapper {
    private final String prefix;

    public PrefixLogger(Logger logger, String prefix) {
        super((ExtendedLogger) logger, logger.getName(), logger.getMessageFactory());
        this.prefix = prefix;
    }

    @Override
    public void logMessage(String fqcn, Level level, Marker marker, Message message, Throwable t) {
        // The message is formatted here and replaced by a SimpleMessage. Parameterized and
        // structured messages reach the wrapped logger as plain text with the prefix in front.
        Message prefixed = new SimpleMessage(prefix + message.getFormattedMessage());
        super.logMessage(fqcn, level, marker, prefixed, t);
    }
}
