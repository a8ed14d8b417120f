/*
 * Carries a copy-GC request (source and destination graphics-context ids plus a 32-bit value mask)
 * between three forms: the plain 12-byte body read from and written to an XByteBuffer, a compact
 * bit-coded form that uses the forwarding client's request caches, and a remapped copy for
 * playback. The static methods do the work, and the instance methods and the shared factory
 * delegate to them. The bit-coded stream has no field markers, so decode must read the fields in
 * the same order and with the same caches that encode writes them: src, dst, then valueList.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawCopyGCRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CopyGCRequestEnvelope extends XRequestEnvelope<RawCopyGCRequest> {
    public static CopyGCRequestEnvelope create(int clientIndex, long sequenceNumber, RawGCONTEXT src, RawGCONTEXT dst, int valueList) {
        RawCopyGCRequest req = new RawCopyGCRequest(clientIndex, sequenceNumber, src, dst, valueList);

        return new CopyGCRequestEnvelope(req);
    }

    /**
     * Reads the three CARD32 fields in wire order (source id, destination id, value mask), so the
     * buffer must already be positioned past anything that precedes the body.
     */
    public static CopyGCRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buf) throws ErrorException {
        RawGCONTEXT src = new RawGCONTEXT(buf.getCARD32asInt());
        RawGCONTEXT dst = new RawGCONTEXT(buf.getCARD32asInt());
        int valueList = buf.getCARD32asInt();
        RawCopyGCRequest req = new RawCopyGCRequest(clientIndex, sequenceNumber, src, dst, valueList);

        return new CopyGCRequestEnvelope(req);
    }

    public static void writeBody(RawCopyGCRequest req, XByteBuffer buf) {
        buf.putCARD32asInt(req.src.xid);
        buf.putCARD32asInt(req.dst.xid);
        buf.putCARD32asInt(req.valueList);
    }

    public static CopyGCRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sn, ForwarderClientState state, XDecodeBuffer buf) {
        RawGCONTEXT src;
        {
            // One flag bit picks the width of the id that follows: 1 means all 32 bits are coded,
            // 0 means 29 bits are enough because encode found the top three bits clear. For
            // example, an id of 0x04000001 is sent with flag 0 and 29 bits, while 0x20000000 is
            // sent with flag 1 and 32 bits.
            long bits = buf.readLowOrderNBits(1);
            int rawSrc;
            if (bits == 1) {
                rawSrc = buf.decodeCARD32asInt(state.requestCache.gcCache, 32);
            }
            else {
                rawSrc = buf.decodeCARD32asInt(state.requestCache.gcCache, 32-3);
            }
            src = new RawGCONTEXT(rawSrc);
        }
        RawGCONTEXT dst;
        {
            long bits = buf.readLowOrderNBits(1);
            int rawDst;
            if (bits == 1) {
                rawDst = buf.decodeCARD32asInt(state.requestCache.gcCache, 32);
            }
            else {
                rawDst = buf.decodeCARD32asInt(state.requestCache.gcCache, 32-3);
            }
            dst = new RawGCONTEXT(rawDst);
        }
        // The mask uses a cache looked up by name with a parameter of 8, separate from the gcCache
        // used for both ids; the key must match the one in encode.
        int valueList = buf.decodeCARD32asInt(state.requestCache.getIntCache("RawCopyGCRequest.valueList",8), 32);

        // The client index comes from the forwarding state, not from the stream.
        RawCopyGCRequest req = new RawCopyGCRequest(state.index, sequenceNumber, src, dst, valueList);

        return new CopyGCRequestEnvelope(req);
    }

    public static void encode(RawCopyGCRequest req, ForwarderClientState state, SequenceNumberQueueEntry sn, XEncodeBuffer xbuf) {
        // The mask 0xe0000000 tests the top three bits; only when all three are zero can the id
        // fit the 29-bit path that decode expects after a 0 flag.
        if ((req.src.xid & 0xe0000000) != 0) {
            xbuf.writeLowOrderNBits(1, 1);
            xbuf.encodeCARD32asInt(req.src.xid,state.requestCache.gcCache, 32);
        }
        else {
            xbuf.writeLowOrderNBits(0, 1);
            xbuf.encodeCARD32asInt(req.src.xid, state.requestCache.gcCache, 32-3);
        }
        if ((req.dst.xid & 0xe0000000) != 0) {
            xbuf.writeLowOrderNBits(1, 1);
            xbuf.encodeCARD32asInt(req.dst.xid,state.requestCache.gcCache,32);
        }
        else {
            xbuf.writeLowOrderNBits(0, 1);
            xbuf.encodeCARD32asInt(req.dst.xid, state.requestCache.gcCache, 32-3);
        }
        // The name and size passed here must equal those in decode, or the two sides will read the
        // mask through different caches.
        xbuf.encodeCARD32asInt(req.valueList,state.requestCache.getIntCache("RawCopyGCRequest.valueList",8),32);
    }

    public static final IRequestFactory<RawCopyGCRequest> factory = new IRequestFactory<RawCopyGCRequest>()
    {
        public CopyGCRequestEnvelope create(RawCopyGCRequest request) {
            return new CopyGCRequestEnvelope(request);
        }

        // The data byte and size are not used because this body always has the same three fields.
        public CopyGCRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int size, XByteBuffer buf) throws ErrorException {
            return CopyGCRequestEnvelope.readBody(clientIndex, sequenceNumber, buf);
        }

        public CopyGCRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sn, ForwarderClientState state, XDecodeBuffer dbuf) {
            return CopyGCRequestEnvelope.decode(sequenceNumber, sn, state, dbuf);
        }

        // Only the two resource ids are remapped; the value mask is copied as is, and the client
        // index and sequence number are replaced with the translator's.
        public RawCopyGCRequest translate(RawCopyGCRequest request, ITranslator translator) {
            RawGCONTEXT src = new RawGCONTEXT(translator.translateXID(request.src.xid));
            RawGCONTEXT dst = new RawGCONTEXT(translator.translateXID(request.dst.xid));

            return new RawCopyGCRequest(translator.getClientIndex(), translator.getSequenceNumber(), src, dst, request.valueList);
        }


        public boolean isSynchronous() {
            return false;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        // The request has no minor opcode and is identified by COPY_GC alone.
        public Enum getMinorOpCode() {
            return null;
        }

        public OpCode getMajorOpCode() {
            return OpCode.COPY_GC;
        }
    };

    public CopyGCRequestEnvelope(RawCopyGCRequest request) {
        super(request);
    }

    /**
     * Returns 16 while writeBody reserves only 12 bytes, so the remaining 4 bytes are written
     * outside this body.
     */
    public int getSize() {
        return 16;
    }

    public void writeBody(OutputBuffer<XByteBuffer> outBuf) {
        XByteBuffer buf = outBuf.need(12);

        writeBody(request, buf);
    }

    @Override
    public void encode(ForwarderClientState state, SequenceNumberQueueEntry sn, XEncodeBuffer xbuf) {
        encode(request, state, sn, xbuf);
    }
}
