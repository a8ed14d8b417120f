package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.envelope.Envelope;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * write may leave data pending until flush. ResponseSender passes the estimate and flush straight
 * to the writer it wraps.
 */
public interface XWriter<EnvelopeType extends Envelope> {

    /**
     * Write an envelope to the output buffer.
     */
    void write(EnvelopeType envelope, OutputBuffer<XByteBuffer> output);

    int getEstimatedBytesToFlush();

    /**
     * Flush any pending data to the output buffer.
     */
    void flush(OutputBuffer<XByteBuffer> output);
}
