/*
 * Single-method handler contract. handle may return a handler or null, and the queueing handlers
 * here return null.
 */
package com.meldavex.rx.nio.envelope;

import org.jetbrains.annotations.Nullable;

public interface EnvelopeHandler<EnvelopeType extends Envelope> {
    @Nullable
    EnvelopeHandler<EnvelopeType> handle(EnvelopeType envelope);

}
