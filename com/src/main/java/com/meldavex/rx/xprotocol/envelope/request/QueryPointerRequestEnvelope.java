/*
 * Carries one QueryPointer request, whose body is a single window id, between three forms: the raw
 * wire bytes, a compressed bit stream, and a copy for playback whose ids have been translated. The
 * static factory is keyed on OpCode.QUERY_POINTER and hands raw reads to readBody and compressed
 * reads to decode. Each instance wraps one request and passes it to the static writeBody and
 * encode. decode must read exactly what encode wrote, in the same order and against the same
 * per-client window cache, so a change to one must be copied into the other.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryPointerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request of QueryPointer
 */
public final class QueryPointerRequestEnvelope extends XRequestEnvelope<RawQueryPointerRequest> {

    /**
     * The body always has a fixed size, so this factory's readBody ignores the detail byte and the
     * length. No minor opcode is used.
     */
    public static final IRequestFactory<RawQueryPointerRequest> factory = new IRequestFactory<RawQueryPointerRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.QUERY_POINTER;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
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
        public QueryPointerRequestEnvelope create(RawQueryPointerRequest request) {
            return new QueryPointerRequestEnvelope(request);
        }

        @Override
        public QueryPointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return QueryPointerRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public QueryPointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return QueryPointerRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawQueryPointerRequest translate(RawQueryPointerRequest request, ITranslator translator) {
            // The request is rebuilt rather than changed in place. The window id is remapped by
            // the translator, and the client index and sequence number also come from the
            // translator, not from the recorded request.
            int xid = translator.translateXID(request.wid.xid);
            RawWINDOW wid = new RawWINDOW(xid);

            return new RawQueryPointerRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid);
        }
    };

    public static QueryPointerRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid) {
        RawQueryPointerRequest request = new RawQueryPointerRequest(clientIndex, sequenceNumber, wid);
        return new QueryPointerRequestEnvelope(request);
    }

    /**
     * The buffer must already be positioned just past the request header. Exactly 4 bytes are
     * consumed.
     */
    public static QueryPointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int xid = buffer.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(xid);

        RawQueryPointerRequest request = new RawQueryPointerRequest(clientIndex, sequenceNumber, wid);
        return new QueryPointerRequestEnvelope(request);
    }

    public static void writeBody(RawQueryPointerRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.wid.xid);
    }

    /**
     * The client index comes from clientCache, because the compressed stream carries only the
     * window id.
     */
    public static QueryPointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xid;

        // This flag bit must be read before the id. A 1 means encode sent all 32 bits, and a 0
        // means it sent only 29.
        boolean flag = (buffer.readLowOrderNBits(1) == 1);

        if (flag) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }

        RawWINDOW wid = new RawWINDOW(xid);

        RawQueryPointerRequest request = new RawQueryPointerRequest(clientCache.index, sequenceNumber, wid);
        return new QueryPointerRequestEnvelope(request);
    }

    public static void encode(RawQueryPointerRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // The mask covers the top three bits. When all three are clear the id fits in 29 bits, so
        // the shorter form is used. For example, 0x00400001 goes out with flag 0 and 29 bits,
        // while 0xE0000001 needs flag 1 and 32 bits.
        if ((request.wid.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    public QueryPointerRequestEnvelope(RawQueryPointerRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * The size is 8 bytes: the 4-byte request header plus the 4-byte window id.
     */
    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Only the body is reserved here. That is 4 bytes, which is getSize minus the header.
        XByteBuffer buffer = out.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
