/*
 * Creates request envelopes for one major opcode without interpreting the request body. readBody
 * takes the minor opcode from the header's detail byte and passes it, with the stored major
 * opcode, to AgnosticRequestEnvelope.readBody. Requests are flagged as carrying a sequence number
 * and as synchronous. Only reading from a byte buffer works: getMinorOpCode, create, decode and
 * translate throw UnsupportedOperationException.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public class AgnosticRequestFactory implements IRequestFactory<RawAgnosticRequest> {
    private final OpCode opCode;
    private final int minorOpCode;

    public AgnosticRequestFactory(OpCode opCode, int minorOpCode) {
        this.opCode = opCode;
        this.minorOpCode = minorOpCode;
    }

    @Override
    public OpCode getMajorOpCode() {
        return opCode;
    }

    @Override
    public Enum getMinorOpCode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasSequenceNumber() {
        return true;
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public XRequestEnvelope<RawAgnosticRequest> create(RawAgnosticRequest request) {
        throw new UnsupportedOperationException();
    }

    /**
     * The minor opcode is later used as an index into AgnosticRequestsOpCode, so a detail byte of
     * 0x85 must become 133, not -123, before it is used.
     */
    @Override
    public XRequestEnvelope<RawAgnosticRequest> readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
        // the detail byte carries the minor opcode, read as unsigned
        return AgnosticRequestEnvelope.readBody(clientIndex, sequenceNumber, opCode, 0xff & detail, length, buffer);
    }

    @Override
    public XRequestEnvelope<RawAgnosticRequest> decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RawAgnosticRequest translate(RawAgnosticRequest request, ITranslator translator) {
        throw new UnsupportedOperationException();
    }
}
