/*
 * Carries a CreatePixmap request between its raw form and two wire forms. readBody and writeBody
 * move the plain 12-byte body of pixmap ID, drawable ID, width and height, while the depth travels
 * in the header's detail byte. decode and encode handle a compressed form that begins with the
 * depth and then draws on per-client caches in ForwarderClientState, so both must keep the same
 * field order and caches. The static factory connects these methods to request dispatch and
 * rewrites resource IDs for playback.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawCreatePixmapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CreatePixmapRequestEnvelope extends XRequestEnvelope<RawCreatePixmapRequest> {

    /**
     * Wraps values that are already parsed, including the depth, in a raw request without touching
     * any buffer.
     */
    public final static CreatePixmapRequestEnvelope create(int client, long sequenceNumber, short depth, RawPIXMAP pixmapID, RawDRAWABLE drawableID, int width, int height) {
        RawCreatePixmapRequest request = new RawCreatePixmapRequest(client, sequenceNumber, depth, pixmapID, drawableID, width, height);
        return new CreatePixmapRequestEnvelope(request);
    }

    public final static CreatePixmapRequestEnvelope readBody(int client, long sequenceNumber, byte detail, XByteBuffer request) throws ErrorException {
        // Masking with 0xFF reads the detail byte as unsigned: a byte of 0xF8, which is -8 as a
        // Java byte, gives depth 248 instead of -8.
        short depth = (short) (detail & 0xFF);
        int pixmapIDXid   = request.getCARD32asInt();
        RawPIXMAP pixmapID = new RawPIXMAP(pixmapIDXid);
        int drawableIDXid   = request.getCARD32asInt();
        RawDRAWABLE drawableID = new RawDRAWABLE(drawableIDXid);
        int width   = request.getCARD16();
        int height   = request.getCARD16();
        RawCreatePixmapRequest rawRequest = new RawCreatePixmapRequest(client, sequenceNumber, depth, pixmapID, drawableID, width, height);
        return new CreatePixmapRequestEnvelope(rawRequest);
    }

    /**
     * Writes only the 12 body bytes. Depth does not appear here because readBody takes it from the
     * detail byte, not from the body.
     */
    public final static void writeBody(RawCreatePixmapRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.pixmapID.xid);
        buffer.putCARD32asInt(request.drawableID.xid);
        buffer.putCARD16(request.width);
        buffer.putCARD16(request.height);
    }

    /**
     * Reverses encode step by step: the depth as an 8-bit value, then two flagged IDs, then width
     * and height from their own keyed short caches. The client index comes from clientCache.
     */
    public final static CreatePixmapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer request) {
        short depth = request.decodeCARD8();
        int pixmapIDXid   = 0;
        // The flag bit selects 32 or 29 bits, matching encode's test of the ID's top three bits.
        if (request.readLowOrderNBits(1) == 1)
            pixmapIDXid   = request.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        else
            pixmapIDXid   = request.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        RawPIXMAP pixmapID = new RawPIXMAP(pixmapIDXid);
        int drawableIDXid   = 0;
        // The drawable ID goes through the same drawableCache as the pixmap ID, pixmap first, and
        // encode keeps that same order.
        if (request.readLowOrderNBits(1) == 1)
            drawableIDXid   = request.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        else
            drawableIDXid   = request.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        RawDRAWABLE drawableID = new RawDRAWABLE(drawableIDXid);
        int width   = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreatePixmapRequest.width", 8), 16);
        int height   = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreatePixmapRequest.height", 8), 16);
        RawCreatePixmapRequest rawRequest = new RawCreatePixmapRequest(clientCache.index, sequenceNumber, depth, pixmapID, drawableID, width, height);
        return new CreatePixmapRequestEnvelope(rawRequest);
    }

    public final static void encode(RawCreatePixmapRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer response) {
        // The depth is sent first and without a cache, as decode expects.
        response.encodeCARD8   (request.depth);
        // If any of the top three bits is set, as in 0x20000000, a 1 flag and 32 bits are written;
        // an ID such as 0x1FFFFFFF fits in 29 bits and gets a 0 flag.
        if ((request.pixmapID.xid & 0xE0000000) != 0)
        {
            response.writeLowOrderNBits(1, 1);
            response.encodeCARD32asInt(request.pixmapID.xid, clientCache.requestCache.drawableCache, 32);
        }
        else
        {
            response.writeLowOrderNBits(0, 1);
            response.encodeCARD32asInt(request.pixmapID.xid, clientCache.requestCache.drawableCache, 29);
        }
        if ((request.drawableID.xid & 0xE0000000) != 0)
        {
            response.writeLowOrderNBits(1, 1);
            response.encodeCARD32asInt(request.drawableID.xid, clientCache.requestCache.drawableCache, 32);
        }
        else
        {
            response.writeLowOrderNBits(0, 1);
            response.encodeCARD32asInt(request.drawableID.xid, clientCache.requestCache.drawableCache, 29);
        }
        // These keys must equal the ones decode uses for width and height.
        response.encodeCARD16   (request.width,   clientCache.requestCache.getShortCache("RawCreatePixmapRequest.width", 8), 16);
        response.encodeCARD16   (request.height,   clientCache.requestCache.getShortCache("RawCreatePixmapRequest.height", 8), 16);
    }

    /**
     * Registers this request type under opcode CREATE_PIXMAP and routes reading, decoding and
     * translation to the static methods above.
     */
    public final static IRequestFactory<RawCreatePixmapRequest> factory = new IRequestFactory<RawCreatePixmapRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.CREATE_PIXMAP;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public final CreatePixmapRequestEnvelope create(RawCreatePixmapRequest request) {
            return new CreatePixmapRequestEnvelope(request);
        }

        // The detail byte is passed on because it holds the depth; the length is ignored.
        public final CreatePixmapRequestEnvelope readBody(int client, long sequenceNumber, byte detail, int length, XByteBuffer request) throws ErrorException {
            return CreatePixmapRequestEnvelope.readBody(client, sequenceNumber, detail, request);
        }

        public final CreatePixmapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer request) {
            return CreatePixmapRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, request);
        }

        // Remaps the pixmap and drawable IDs and takes the translator's client index and sequence
        // number; depth, width and height are copied unchanged.
        public final RawCreatePixmapRequest translate(RawCreatePixmapRequest request, ITranslator translator) {
            int pixmapIDXid = translator.translateXID(request.pixmapID.xid);
            RawPIXMAP pixmapID = new RawPIXMAP(pixmapIDXid);
            int drawableIDXid = translator.translateXID(request.drawableID.xid);
            RawDRAWABLE drawableID = new RawDRAWABLE(drawableIDXid);
            return new RawCreatePixmapRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.depth, pixmapID, drawableID, request.width, request.height);
        }
};

    public CreatePixmapRequestEnvelope(RawCreatePixmapRequest request) {
        super(request);
    }

    /**
     * Four header bytes plus two 4-byte IDs and two 2-byte sizes.
     */
    public int getSize() {
        return 4 + 12;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves exactly the 12 bytes that the static writeBody fills.
        XByteBuffer xbuffer = buffer.need(12);
        CreatePixmapRequestEnvelope.writeBody(request, xbuffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        CreatePixmapRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
