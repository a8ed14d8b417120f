/*
 * Carries a RandR GetOutputPrimary request, whose only field is a window XID, between three forms:
 * the 4-byte wire body used by readBody and writeBody, the compressed bit stream used by encode
 * and decode, and a replayed copy built by the factory's translate. The factory reports the RANDR
 * major opcode, the RRGetOutputPrimary minor opcode, a sequence number and synchronous handling,
 * so generic request code can send work here. encode and decode share the per-client window cache
 * and a 1-bit width flag, and they must stay mirrored for the compressed stream to stay aligned.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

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
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetOutputPrimaryRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetOutputPrimaryRequestEnvelope extends XRequestEnvelope<RawRRGetOutputPrimaryRequest> {
    public static final IRequestFactory<RawRRGetOutputPrimaryRequest> factory = new IRequestFactory<RawRRGetOutputPrimaryRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return RandROpCode.RRGetOutputPrimary;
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
        public RRGetOutputPrimaryRequestEnvelope create(RawRRGetOutputPrimaryRequest request) {
            return new RRGetOutputPrimaryRequestEnvelope(request);
        }

        // The fixed 4-byte body makes detail and length unneeded, so they are dropped.
        @Override
        public RRGetOutputPrimaryRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException  {
            return RRGetOutputPrimaryRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RRGetOutputPrimaryRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RRGetOutputPrimaryRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRRGetOutputPrimaryRequest translate(RawRRGetOutputPrimaryRequest request, ITranslator translator) {
            // The window XID is the only value remapped. The client index and sequence number are
            // replaced with the translator's.
            int window = translator.translateXID(request.window.xid);
            return new RawRRGetOutputPrimaryRequest(translator.getClientIndex(), translator.getSequenceNumber(), new RawWINDOW(window));
        }
    };

    public static RRGetOutputPrimaryRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window) {
        RawRRGetOutputPrimaryRequest request = new RawRRGetOutputPrimaryRequest(clientIndex, sequenceNumber, window);
        return new RRGetOutputPrimaryRequestEnvelope(request);
    }

    /**
     * Reads the single 4-byte window XID that forms the whole body.
     */
    public static RRGetOutputPrimaryRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int windowXid = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowXid);
        RawRRGetOutputPrimaryRequest request = new RawRRGetOutputPrimaryRequest(clientIndex, sequenceNumber, window);
        return new RRGetOutputPrimaryRequestEnvelope(request);
    }

    /**
     * Writes the XID as 4 bytes, the counterpart of readBody.
     */
    public static void writeBody(RawRRGetOutputPrimaryRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.window.xid);
    }

    public static RRGetOutputPrimaryRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int windowXID;
        // Reads the width flag first: 1 means 32 bits were used, 0 means 29. Both widths go
        // through the same window cache, so the cache sees the same sequence of values that encode
        // gave it.
        if(buffer.readLowOrderNBits(1) == 1) {
            windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }
        else {
            windowXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW window = new RawWINDOW(windowXID);
        // The client index is taken from the forwarder state rather than from the stream.
        RawRRGetOutputPrimaryRequest request = new RawRRGetOutputPrimaryRequest(clientCache.index, sequenceNumber, window);
        return new RRGetOutputPrimaryRequestEnvelope(request);
    }

    public static void encode(RawRRGetOutputPrimaryRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // For example, XID 0x00A00003 has none of the top three bits (0xE0000000) set and is sent
        // as flag 0 plus 29 bits. XID 0x80000000 sets bit 31 and is sent as flag 1 plus 32 bits.
        if((request.window.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    public RRGetOutputPrimaryRequestEnvelope( RawRRGetOutputPrimaryRequest aRequest ) {
        super( aRequest );
    }

    @Override
    public boolean isSynchronous(){
        return true;
    }

    @Override
    public int getSize() {
        // 8 bytes in total, while writeBody reserves and fills only the 4-byte body.
        return 8;
    }

    @Override
    public void writeBody( OutputBuffer<XByteBuffer> sink ) {
        XByteBuffer out = sink.need( 4 );
        writeBody( request, out );
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
