/*
 * Carries a CreateGlyphCursor request between its raw form and two wire forms. readBody and
 * writeBody move the plain 28-byte body: a cursor ID, the source and mask font IDs, then eight
 * 16-bit fields for the two glyph indices and the foreground and background RGB. decode and encode
 * handle a compressed form that draws on per-client caches in ForwarderClientState, so both must
 * read and write the fields in the same order through the same caches. The static factory connects
 * these methods to request dispatch and rewrites resource IDs for playback.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateGlyphCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CreateGlyphCursorRequestEnvelope extends XRequestEnvelope<RawCreateGlyphCursorRequest> {

    /**
     * Builds the raw request from values that are already parsed and wraps it; no buffer is read
     * or written.
     */
    public final static CreateGlyphCursorRequestEnvelope create(int client, long sequenceNumber, RawCURSOR cid, RawFONT sourceID, RawFONT maskID, int schar, int mchar, int fgRed, int fgGreen, int fgBlue, int bgRed, int bgGreen, int bgBlue) {
        RawCreateGlyphCursorRequest request = new RawCreateGlyphCursorRequest(client, sequenceNumber, cid, sourceID, maskID, schar, mchar, fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue);
        return new CreateGlyphCursorRequestEnvelope(request);
    }

    /**
     * Reads the fields in order: three 4-byte IDs, then eight 2-byte values, 28 bytes in all. That
     * is the body size counted by getSize and the number of bytes writeBody emits.
     */
    public final static CreateGlyphCursorRequestEnvelope readBody(int client, long sequenceNumber, XByteBuffer request) throws ErrorException {
        int cidXid   = request.getCARD32asInt();
        RawCURSOR cid = new RawCURSOR(cidXid);
        int sourceIDXid   = request.getCARD32asInt();
        RawFONT sourceID = new RawFONT(sourceIDXid);
        int maskIDXid   = request.getCARD32asInt();
        RawFONT maskID = new RawFONT(maskIDXid);
        int schar   = request.getCARD16();
        int mchar   = request.getCARD16();
        int fgRed   = request.getCARD16();
        int fgGreen = request.getCARD16();
        int fgBlue  = request.getCARD16();
        int bgRed   = request.getCARD16();
        int bgGreen = request.getCARD16();
        int bgBlue  = request.getCARD16();
        RawCreateGlyphCursorRequest rawRequest = new RawCreateGlyphCursorRequest(client, sequenceNumber, cid, sourceID, maskID, schar, mchar, fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue);
        return new CreateGlyphCursorRequestEnvelope(rawRequest);
    }

    /**
     * Writes the same 28 bytes in the same order readBody reads them, so the caller must supply a
     * buffer with that much room, as the instance writeBody does.
     */
    public final static void writeBody(RawCreateGlyphCursorRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.cid.xid);
        buffer.putCARD32asInt(request.sourceID.xid);
        buffer.putCARD32asInt(request.maskID.xid);
        buffer.putCARD16(request.schar);
        buffer.putCARD16(request.mchar);
        buffer.putCARD16(request.fgRed);
        buffer.putCARD16(request.fgGreen);
        buffer.putCARD16(request.fgBlue);
        buffer.putCARD16(request.bgRed);
        buffer.putCARD16(request.bgGreen);
        buffer.putCARD16(request.bgBlue);
    }

    /**
     * Reverses encode field by field, so any change to order, bit widths or cache choice here must
     * also be made in encode, or the stream falls out of step. The client index is taken from
     * clientCache, not from the stream.
     */
    public final static CreateGlyphCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer request) {
        int cidXid = 0;
        // A leading flag bit tells whether the cursor ID was sent at the full 32 bits or at 29
        // bits; encode chooses the width from the ID's top three bits.
        if (request.readLowOrderNBits(1) == 1)
            cidXid   = request.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
        else
            cidXid   = request.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
        RawCURSOR cid = new RawCURSOR(cidXid);
        // Font IDs have no width flag and always take 32 bits through the shared font cache.
        int sourceIDXid   = request.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32);
        RawFONT sourceID = new RawFONT(sourceIDXid);
        int maskIDXid   = request.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32);
        RawFONT maskID = new RawFONT(maskIDXid);
        // Each 16-bit field has its own short cache, looked up by a string key. The keys must
        // match the ones encode uses character for character, because the cache is found by that
        // key.
        int schar   = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.schar", 8), 16);
        int mchar   = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.mchar", 8), 16);
        int fgRed   = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.fgRed", 8), 16);
        int fgGreen = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.fgGreen", 8), 16);
        int fgBlue  = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.fgBlue", 8), 16);
        int bgRed   = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.bgRed", 8), 16);
        int bgGreen = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.bgGreen", 8), 16);
        int bgBlue  = request.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.bgBlue", 8), 16);
        RawCreateGlyphCursorRequest rawRequest = new RawCreateGlyphCursorRequest(clientCache.index, sequenceNumber, cid, sourceID, maskID, schar, mchar, fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue);
        return new CreateGlyphCursorRequestEnvelope(rawRequest);
    }

    public final static void encode(RawCreateGlyphCursorRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer response) {
        // The mask 0xE0000000 selects the top three bits. For ID 0x00400001 they are clear, so a 0
        // bit is written and 29 bits carry the value; for 0xE0000001 a 1 bit is written and all 32
        // bits are sent.
        if ((request.cid.xid & 0xE0000000) != 0)
        {
            response.writeLowOrderNBits(1, 1);
            response.encodeCARD32asInt(request.cid.xid, clientCache.requestCache.cursorCache, 32);
        }
        else
        {
            response.writeLowOrderNBits(0, 1);
            response.encodeCARD32asInt(request.cid.xid, clientCache.requestCache.cursorCache, 29);
        }
        response.encodeCARD32asInt(request.sourceID.xid, clientCache.requestCache.commonCache.fontCache, 32);
        response.encodeCARD32asInt(request.maskID.xid, clientCache.requestCache.commonCache.fontCache, 32);
        response.encodeCARD16   (request.schar,   clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.schar", 8), 16);
        response.encodeCARD16   (request.mchar,   clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.mchar", 8), 16);
        response.encodeCARD16   (request.fgRed,   clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.fgRed", 8), 16);
        response.encodeCARD16   (request.fgGreen, clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.fgGreen", 8), 16);
        response.encodeCARD16   (request.fgBlue,  clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.fgBlue", 8), 16);
        response.encodeCARD16   (request.bgRed,   clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.bgRed", 8), 16);
        response.encodeCARD16   (request.bgGreen, clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.bgGreen", 8), 16);
        response.encodeCARD16   (request.bgBlue,  clientCache.requestCache.getShortCache("RawCreateGlyphCursorRequest.bgBlue", 8), 16);
    }

    /**
     * Registers this request type under opcode CREATE_GLYPH_CURSOR and routes reading, decoding
     * and translation to the static methods above.
     */
    public final static IRequestFactory<RawCreateGlyphCursorRequest> factory = new IRequestFactory<RawCreateGlyphCursorRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.CREATE_GLYPH_CURSOR;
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

        public final CreateGlyphCursorRequestEnvelope create(RawCreateGlyphCursorRequest request) {
            return new CreateGlyphCursorRequestEnvelope(request);
        }

        // The detail byte and length are dropped, because every field of this request lies in the
        // fixed 28-byte body.
        public final CreateGlyphCursorRequestEnvelope readBody(int client, long sequenceNumber, byte detail, int length, XByteBuffer request) throws ErrorException {
            return CreateGlyphCursorRequestEnvelope.readBody(client, sequenceNumber, request);
        }

        public final CreateGlyphCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer request) {
            return CreateGlyphCursorRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, request);
        }

        // Maps the cursor ID and both font IDs through the translator and stamps the result with
        // the translator's client index and sequence number; the glyph indices and colors are
        // copied unchanged.
        public final RawCreateGlyphCursorRequest translate(RawCreateGlyphCursorRequest request, ITranslator translator) {
            int cidXid = translator.translateXID(request.cid.xid);
            RawCURSOR cid = new RawCURSOR(cidXid);
            int sourceIDXid = translator.translateXID(request.sourceID.xid);
            RawFONT sourceID = new RawFONT(sourceIDXid);
            int maskIDXid = translator.translateXID(request.maskID.xid);
            RawFONT maskID = new RawFONT(maskIDXid);
            return new RawCreateGlyphCursorRequest(translator.getClientIndex(), translator.getSequenceNumber(), cid, sourceID, maskID, request.schar, request.mchar, request.fgRed, request.fgGreen, request.fgBlue, request.bgRed, request.bgGreen, request.bgBlue);
        }
};

    public CreateGlyphCursorRequestEnvelope(RawCreateGlyphCursorRequest request) {
        super(request);
    }

    /**
     * Four header bytes plus the 28-byte body.
     */
    public int getSize() {
        return 4 + 28;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves exactly the 28 bytes that the static writeBody fills.
        XByteBuffer xbuffer = buffer.need(28);
        CreateGlyphCursorRequestEnvelope.writeBody(request, xbuffer);
    }

    /**
     * Passes this envelope's request to the static encode, which reads its caches only from
     * clientCache.
     */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        CreateGlyphCursorRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
