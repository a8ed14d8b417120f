/*
 * Endpoint contract that exposes a handler for incoming envelopes and accepts a sink for outgoing
 * ones.
 */
package com.meldavex.rx.nio.envelope;

public interface EnvelopeEndPoint<InputType extends Envelope, OutputType extends Envelope> {
    EnvelopeHandler<InputType> getHandler();

    void setSink(EnvelopeHandler<OutputType> sink);
}
