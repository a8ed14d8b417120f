/*
 * Handler contract with an extra queue method for holding envelopes back.
 */
package com.meldavex.rx.nio.envelope;

public interface EnvelopeHandlerWithQueue<EnvelopeType extends Envelope> extends EnvelopeHandler<EnvelopeType> {
    void queue(EnvelopeType envelope);
}
