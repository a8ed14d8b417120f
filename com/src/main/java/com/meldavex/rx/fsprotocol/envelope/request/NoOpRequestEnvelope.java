/*
 * Wraps the no-op request, which has no arguments and an empty body. Building it through create,
 * through the factory or by reading it all yields a fresh raw request paired with the sequence
 * number, and reading consumes no bytes. The reported size of 4 therefore lies entirely outside
 * the body, which writeBody reserves as zero bytes.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.raw.request.RawNoOpRequest;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * NoOp is a raw protocol request.
 */
public final class NoOpRequestEnvelope extends FSRequestEnvelope<RawNoOpRequest> {

    //////////////////////////////////////////////////////////////////////
    // Static content
    //////////////////////////////////////////////////////////////////////

    public static final IRequestFactory<RawNoOpRequest> factory = new IRequestFactory<RawNoOpRequest>() {
        // Uses the caller's raw request as it is.
        @Override
        public NoOpRequestEnvelope create(long sequenceNumber, RawNoOpRequest request) {
            return new NoOpRequestEnvelope(sequenceNumber, request);
        }

        // Detail and length are ignored because a no-op body carries nothing.
        @Override
        public NoOpRequestEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buf) {
            return NoOpRequestEnvelope.readBody(sequenceNumber, buf);
        }
    };

    /**
     * Prepare a request (by request arguments).
     *
     * @param seqNum sequence number
     * @return request
     */
    public static NoOpRequestEnvelope create(long seqNum) {
        return new NoOpRequestEnvelope(seqNum, new RawNoOpRequest());
    }

    /**
     * Read a request (from buffer).
     *
     * @param seqNum sequence number
     * @param buf    XByteBuffer to read data from
     * @return read NoOp request
     */
    public static NoOpRequestEnvelope readBody(long seqNum, XByteBuffer buf) {
        // Builds a new raw request without touching buf, so parsing leaves the buffer position
        // unchanged.
        return new NoOpRequestEnvelope(seqNum, new RawNoOpRequest());
    }

    /** Write a request to the XByteBuffer (to send).
     *
     * @param req request
     * @param out XByteBuffer to write
     */
    public static void writeBody(RawNoOpRequest req, XByteBuffer out) {
    }

    //////////////////////////////////////////////////////////////////////
    // Envelope
    //////////////////////////////////////////////////////////////////////

    public NoOpRequestEnvelope(long seqNum, RawNoOpRequest request) {
        super(seqNum, request);
    }

    /**
     * Get size of the request.
     *
     * @return size
     */
    public int getSize() {
        // Constant 4, with no body bytes added.
        return 4;
    }

    /**
     * Write body to the buffer (to send).
     *
     * @param out OutputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // need(0) matches the empty static writer, so nothing is reserved or written.
        XByteBuffer buf = out.need(0);
        writeBody(request, buf);
    }

    //////////////////////////////////////////////////////////////////////
}
