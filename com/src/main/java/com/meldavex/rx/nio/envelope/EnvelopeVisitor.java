/*
 * Callback that sees each envelope, as EnvelopeQueue.clear calls it before releasing one.
 */
package com.meldavex.rx.nio.envelope;

public interface EnvelopeVisitor<Type extends Envelope> {
    void visit(Type envelope);
}
