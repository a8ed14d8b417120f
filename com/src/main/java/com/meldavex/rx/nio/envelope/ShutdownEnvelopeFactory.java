/*
 * Supplies the envelope that ThreadToExecutorBridge.shutdown sends to end the send direction.
 */
package com.meldavex.rx.nio.envelope;

public interface ShutdownEnvelopeFactory<EnvelopeType extends Envelope>
{
    EnvelopeType create();
}
