/*
 * Carries one QueryTree request, whose body is just a window id, between the raw wire bytes, the
 * compressed bit stream and a playback copy with translated ids. The static factory is keyed on
 * OpCode.QUERY_TREE and routes raw reads to readBody and compressed reads to decode. Each instance
 * wraps one request and calls the static writeBody and encode. The compressed form is a single
 * width flag bit followed by the id in 29 or 32 bits against the per-client window cache, and
 * decode must mirror encode bit for bit.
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
import com.meldavex.rx.xserver.clientconnector.request.RawQueryTreeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request of QueryTree
 */
public final class QueryTreeRequestEnvelope extends XRequestEnvelope<RawQueryTreeRequest> {

    /**
     * The body has a fixed size, so readBody ignores the detail byte and the length. No minor
     * opcode is used.
     */
    public static final IRequestFactory<RawQueryTreeRequest> factory = new IRequestFactory<RawQueryTreeRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.QUERY_TREE;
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
        public QueryTreeRequestEnvelope create(RawQueryTreeRequest request) {
            return new QueryTreeRequestEnvelope(request);
        }

        @Override
        public QueryTreeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return QueryTreeRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public QueryTreeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return QueryTreeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawQueryTreeRequest translate(RawQueryTreeRequest request, ITranslator translator) {
            // The window id is remapped by the translator. The new request takes the translator's
            // client index and sequence number rather than the recorded ones.
            int xid = translator.translateXID(request.wid.xid);
            RawWINDOW wid = new RawWINDOW(xid);

            return new RawQueryTreeRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid);
        }
    };

    public static QueryTreeRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid) {
        RawQueryTreeRequest request = new RawQueryTreeRequest(clientIndex, sequenceNumber, wid);
        return new QueryTreeRequestEnvelope(request);
    }

    /**
     * The buffer is expected to sit just past the request header. Exactly 4 bytes are consumed.
     */
    public static QueryTreeRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int xid = buffer.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(xid);

        RawQueryTreeRequest request = new RawQueryTreeRequest(clientIndex, sequenceNumber, wid);
        return new QueryTreeRequestEnvelope(request);
    }

    public static void writeBody(RawQueryTreeRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.wid.xid);
    }

    public static QueryTreeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xid;

        // This flag bit tells whether encode used the 32-bit form (1) or the 29-bit form (0), so
        // it must be read before the id.
        boolean flag = (buffer.readLowOrderNBits(1) == 1);

        if (flag) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }

        RawWINDOW wid = new RawWINDOW(xid);

        // The client index is taken from clientCache, because the stream holds only the window id.
        RawQueryTreeRequest request = new RawQueryTreeRequest(clientCache.index, sequenceNumber, wid);
        return new QueryTreeRequestEnvelope(request);
    }

    public static void encode(RawQueryTreeRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // If any of the top three bits is set, the full 32-bit form is forced; otherwise 29 bits
        // hold the id without loss. For instance, 0x1FFFFFFF is the largest id sent in the short
        // form, and 0x20000000 switches to the long form.
        if ((request.wid.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    public QueryTreeRequestEnvelope(RawQueryTreeRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // The size is the 4-byte header plus the 4-byte window id.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves only the 4-byte body. The other 4 bytes counted by getSize are the header.
        XByteBuffer buffer = out.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
