/*
 * Contract for sending envelopes and asking whether any are still queued.
 */
package com.meldavex.rx.nio.envelope;

public interface EnvelopeSender<Type extends Envelope> {
    void send(Type message);

    boolean isIdle();
}
