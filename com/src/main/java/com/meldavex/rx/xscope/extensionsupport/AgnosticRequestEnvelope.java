/*
 * Carries an extension request as its raw bytes. readBody checks the length, then copies
 * everything after the 4-byte header into a RawAgnosticRequest, and writeBody copies that payload
 * back out. getSize rebuilds the full request size from the length field, and every request is
 * reported as synchronous. Encoding and field sets throw UnsupportedOperationException.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public class AgnosticRequestEnvelope extends XRequestEnvelope<RawAgnosticRequest> {

    public static AgnosticRequestEnvelope readBody(int clientIndex, long sequenceNumber, OpCode opCode, int minorOpcode, int length, XByteBuffer buffer) throws ErrorException {
        // request length in 4-byte units, minus the 4-byte header already read
        if (length < 1 || length > (Integer.MAX_VALUE >> 2))
            throw new IllegalArgumentException("invalid request length: " + length);
        // The lower bound stops the payload size from going negative, and the upper bound keeps
        // length * 4 within an int. A length of 3 gives a 12-byte request with an 8-byte payload.
        byte[] payload = new byte[(length<<2) - 4];
        buffer.get(payload);
        RawAgnosticRequest request = new RawAgnosticRequest(clientIndex, sequenceNumber, opCode, minorOpcode, length, payload);
        return new AgnosticRequestEnvelope(request);
    }

    public AgnosticRequestEnvelope(RawAgnosticRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // Includes the 4-byte header, so it equals the payload length plus 4; a length of 3 gives
        // 12.
        return request.length << 2;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        final XByteBuffer buffer = output.need(request.payload.length);

        buffer.put(request.payload);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
        throw new UnsupportedOperationException();
    }
}
