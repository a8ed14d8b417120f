/*
 * Wraps the get-resolution request, which has no arguments, so its body is empty in both
 * directions. The factory, create and readBody all just pair a new or given raw request with the
 * sequence number. All four bytes that getSize reports lie outside the body, since writeBody asks
 * the output buffer for zero bytes.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.raw.request.RawGetResolutionRequest;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * GetResolution is a raw protocol request.
 */
public final class GetResolutionRequestEnvelope extends FSRequestEnvelope<RawGetResolutionRequest> {

    //////////////////////////////////////////////////////////////////////
    // Static content
    //////////////////////////////////////////////////////////////////////

    public static final IRequestFactory<RawGetResolutionRequest> factory = new IRequestFactory<RawGetResolutionRequest>() {
        // Passes the caller's raw request through unchanged.
        @Override
        public GetResolutionRequestEnvelope create(long sequenceNumber, RawGetResolutionRequest request) {
            return new GetResolutionRequestEnvelope(sequenceNumber, request);
        }

        // Detail and length are ignored because there is no body to parse.
        @Override
        public GetResolutionRequestEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buf) {
            return GetResolutionRequestEnvelope.readBody(sequenceNumber, buf);
        }
    };

    /**
     * Prepare a request (by request arguments).
     *
     * @param seqNum sequence number
     * @return request
     */
    public static GetResolutionRequestEnvelope create(long seqNum) {
        return new GetResolutionRequestEnvelope(seqNum, new RawGetResolutionRequest());
    }

    /**
     * Read a request (from buffer).
     *
     * @param seqNum sequence number
     * @param buf    XByteBuffer to read data from
     * @return read GetResolution request
     */
    public static GetResolutionRequestEnvelope readBody(long seqNum, XByteBuffer buf) {
        // Reads nothing from buf, so the buffer position is the same before and after parsing.
        return new GetResolutionRequestEnvelope(seqNum, new RawGetResolutionRequest());
    }

    /** Write a request to the XByteBuffer (to send).
     *
     * @param req request
     * @param out XByteBuffer to write
     */
    public static void writeBody(RawGetResolutionRequest req, XByteBuffer out) {
    }

    //////////////////////////////////////////////////////////////////////
    // Envelope
    //////////////////////////////////////////////////////////////////////

    public GetResolutionRequestEnvelope(long seqNum, RawGetResolutionRequest request) {
        super(seqNum, request);
    }

    /**
     * Get size of the request.
     *
     * @return size
     */
    public int getSize() {
        // The fixed 4 includes no body bytes, because this request has no arguments.
        return 4;
    }

    /**
     * Write body to the buffer (to send).
     *
     * @param out OutputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // need(0) reserves nothing, and the static writer then writes nothing, keeping the size
        // and the bytes written consistent.
        XByteBuffer buf = out.need(0);
        writeBody(request, buf);
    }

    //////////////////////////////////////////////////////////////////////
}
