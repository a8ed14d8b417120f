package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.envelope.Envelope;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;

import org.jetbrains.annotations.Nullable;

/**
 * read may be called repeatedly as data arrives. A null result means more input is needed, not
 * that the stream has ended.
 */
public interface XReader<EnvelopeType extends Envelope> {

    /**
     * Read the next envelope from the InputBuffer, or return null if not enough data is available yet.
     */
    @Nullable
    EnvelopeType read(InputBuffer<XByteBuffer> input) throws InvalidProtocolException;
}
