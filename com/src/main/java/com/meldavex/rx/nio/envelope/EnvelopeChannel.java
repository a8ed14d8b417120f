/*
 * Contract for a blocking two-way channel. Envelopes go out through send and come back through
 * take or either poll. In ThreadToExecutorBridge, both polls return null when nothing has arrived,
 * and shutdown closes the channel.
 */
package com.meldavex.rx.nio.envelope;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public interface EnvelopeChannel<SendEnvelopeType extends Envelope, ReceiveEnvelopeType extends Envelope> {
    void send(SendEnvelopeType envelope);

    ReceiveEnvelopeType take() throws InterruptedException;

    @Nullable
    ReceiveEnvelopeType poll();

    @Nullable
    ReceiveEnvelopeType poll(long maxTime, TimeUnit maxTimeUnit) throws InterruptedException;

    boolean isShutdown();

    void shutdown();
}
