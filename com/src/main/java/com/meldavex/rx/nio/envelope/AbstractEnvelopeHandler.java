/*
 * Abstract base for envelope handlers that makes every subclass define its own toString.
 */
package com.meldavex.rx.nio.envelope;

public abstract class AbstractEnvelopeHandler<Type extends Envelope> implements EnvelopeHandler<Type> {
    public abstract String toString();
}
