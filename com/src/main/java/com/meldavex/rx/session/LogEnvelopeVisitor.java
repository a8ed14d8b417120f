/*
 * Keeps a logger, level and prefix fixed at construction. For each visited envelope it writes one
 * entry: the prefix directly followed by the envelope's text.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.envelope.Envelope;
import com.meldavex.rx.nio.envelope.EnvelopeVisitor;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Logs each envelope it visits at the given level, after a fixed prefix (used to list envelopes being dropped).
 */
public class LogEnvelopeVisitor<Type extends Envelope> implements EnvelopeVisitor<Type> {

    private final Logger logger;

    private final Level level;

    private final String prefix;

    public LogEnvelopeVisitor(Logger logger, Level level, String prefix) {
        this.logger = logger;
        this.level = level;
        this.prefix = prefix;
    }

    @Override
    public void visit(Type envelope) {
        // Prefix and envelope are joined with no separator, so any space must be part of the
        // prefix. With a parameterized message, the envelope's toString runs only if the level is
        // enabled.
        logger.log(level, "{}{}", prefix, envelope);
    }
}
