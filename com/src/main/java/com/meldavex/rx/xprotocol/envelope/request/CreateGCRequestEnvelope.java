/*
 * Moves one graphics-context creation request between three forms: raw wire bytes, a bit-packed
 * compressed stream, and an in-memory RawCreateGCRequest wrapped by this envelope. Every path
 * walks the same 32-bit value mask. Bits 0 to 22 each gate one optional attribute in a fixed
 * order, and any bit above 22 adds a trailing list of 32-bit pad words. readBody and writeBody
 * handle raw bytes, decode and encode handle the compressed stream, getSize gives the byte count
 * both rely on, and the factory maps resource ids through an ITranslator. Compressed decoding
 * draws on per-client caches in ForwarderClientState, so decode must read fields, width flags and
 * cache names in exactly the order encode writes them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateGCRequest;
import com.meldavex.rx.xserver.dix.gc.ArcMode;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.FillRule;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.JoinStyle;
import com.meldavex.rx.xserver.dix.gc.LineStyle;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope around one RawCreateGCRequest held in the inherited request field. The instance methods
 * at the bottom only forward that request to the static codecs above, so all format logic lives in
 * those static methods.
 */
public final class CreateGCRequestEnvelope extends XRequestEnvelope<RawCreateGCRequest>
{
    /**
     * Registration hook for the CREATE_GC major opcode. It has no minor opcode, carries a sequence
     * number and reports itself as not synchronous. Every codec entry point forwards to the
     * matching static method below, so the factory and direct callers share one implementation.
     */
    public static final IRequestFactory<RawCreateGCRequest> factory = new IRequestFactory<RawCreateGCRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.CREATE_GC;
        }

        @Override
        public Enum getMinorOpCode() {
            // Null because the request is identified by its major opcode alone.
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public CreateGCRequestEnvelope create(RawCreateGCRequest xrequest) {
            return new CreateGCRequestEnvelope(xrequest);
        }

        @Override
        public CreateGCRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpCode, int len, XByteBuffer b) throws ErrorException {
            return CreateGCRequestEnvelope.readBody(clientIndex, sequenceNumber, len, b);
        }

        @Override
        public CreateGCRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry srcClientSequenceNumberCache, ForwarderClientState srcClientCache, XDecodeBuffer input) {
            return CreateGCRequestEnvelope.decode(sequenceNumber, srcClientSequenceNumberCache, srcClientCache, input);
        }

        @Override
        public RawCreateGCRequest translate(RawCreateGCRequest xrequest, ITranslator t) {
            RawGCONTEXT gcidValue = new RawGCONTEXT(t.translateXID(xrequest.gcidValue.xid));
            RawDRAWABLE drawableID = new RawDRAWABLE(t.translateXID(xrequest.drawableID.xid));
            // Pixmap and font ids are translated only when their mask bit is set: 0x400 for tile,
            // 0x800 for stipple, 0x4000 for font and 0x80000 for clip mask. With the bit clear the
            // source field is never read, so it may be null as readBody leaves it, and the result
            // field stays null.
            RawPIXMAP tile = null;
            if ((xrequest.gcAttributes.valueMask & 0x400) != 0) {
                tile = new RawPIXMAP(t.translateXID(xrequest.gcAttributes.tile.xid));
            }
            RawPIXMAP stipple = null;
            if ((xrequest.gcAttributes.valueMask & 0x800) != 0) {
                stipple = new RawPIXMAP(t.translateXID(xrequest.gcAttributes.stipple.xid));
            }
            RawFONT font = null;
            if ((xrequest.gcAttributes.valueMask & 0x4000) != 0) {
                font = new RawFONT(t.translateXID(xrequest.gcAttributes.font.xid));
            }
            RawPIXMAP clipMask = null;
            if ((xrequest.gcAttributes.valueMask & 0x80000) != 0) {
                clipMask = new RawPIXMAP(t.translateXID(xrequest.gcAttributes.clipMask.xid));
            }
            // The value mask is carried over unchanged, so writeBody and encode emit exactly the
            // same set of attributes for the translated request as for the source.
            RawGC_ATTRIBUTES gcAttributes = new RawGC_ATTRIBUTES(
                    xrequest.gcAttributes.valueMask,
                    xrequest.gcAttributes.function,
                    xrequest.gcAttributes.planeMask,
                    xrequest.gcAttributes.foreground,
                    xrequest.gcAttributes.background,
                    xrequest.gcAttributes.lineWidth,
                    xrequest.gcAttributes.lineStyle,
                    xrequest.gcAttributes.capStyle,
                    xrequest.gcAttributes.joinStyle,
                    xrequest.gcAttributes.fillStyle,
                    xrequest.gcAttributes.fillRule,
                    tile,
                    stipple,
                    xrequest.gcAttributes.tileStippleXOrigin,
                    xrequest.gcAttributes.tileStippleYOrigin,
                    font,
                    xrequest.gcAttributes.subwindowMode,
                    xrequest.gcAttributes.graphicsExposures,
                    xrequest.gcAttributes.clipXOrigin,
                    xrequest.gcAttributes.clipYOrigin,
                    clipMask,
                    xrequest.gcAttributes.dashOffset,
                    xrequest.gcAttributes.dashes,
                    xrequest.gcAttributes.arcMode);
            return new RawCreateGCRequest(
                    t.getClientIndex(),
                    t.getSequenceNumber(),
                    gcidValue,
                    drawableID,
                    gcAttributes,
                    xrequest.pad);
        }
    };

    /**
     * Returns the full request size in bytes. It starts from 16 fixed bytes, adds four for each of
     * the 23 attribute bits set in the mask, and adds four per pad word when any higher bit is
     * set. For example, mask 0x5 (bits 0 and 2) gives 16 + 4 + 4 = 24 bytes.
     */
    public static int getSize(RawCreateGCRequest xrequest) {
        int size = 16;
        // Each set bit counts as one four-byte slot, whichever getter readBody uses for that
        // attribute.
        if ((xrequest.gcAttributes.valueMask & 1) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 2) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 4) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 8) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x10) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x20) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x40) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x80) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x100) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x200) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x400) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x800) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x1000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x2000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x4000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x8000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x10000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x20000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x40000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x80000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x100000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x200000) != 0) size += 4;
        if ((xrequest.gcAttributes.valueMask & 0x400000) != 0) size += 4;
        // mask bits above the 23 defined GC attributes carry their values as pad
        if ((xrequest.gcAttributes.valueMask & ~0x7fffff) != 0) {
            // When a high bit is set, pad must be non-null here because its length is read.
            size += (4 * xrequest.pad.length);
        }
        return size;
    }

    /**
     * Builds the raw request from loose fields and wraps it. Nothing here checks that the given
     * attribute objects or pad agree with the mask.
     */
    public static CreateGCRequestEnvelope create(int clientIndex, long sequenceNumber, RawGCONTEXT gcidValue, RawDRAWABLE drawableID, RawGC_ATTRIBUTES gcAttributes, int pad[]) {
        RawCreateGCRequest xrequest = new RawCreateGCRequest(clientIndex, sequenceNumber, gcidValue, drawableID, gcAttributes, pad);
        return new CreateGCRequestEnvelope(xrequest);
    }

    /**
     * Parses the body from raw bytes: gc id, drawable id and value mask, then one value for each
     * set mask bit in ascending bit order. This order is the wire contract shared with writeBody
     * and getSize, so reordering any line here breaks round-tripping.
     */
    public static CreateGCRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer b) throws ErrorException {
        RawGCONTEXT gcidValue = new RawGCONTEXT(b.getCARD32asInt());
        RawDRAWABLE drawableID = new RawDRAWABLE(b.getCARD32asInt());
        int valueMask = b.getCARD32asInt();
        // An attribute whose bit is clear consumes nothing from the buffer and defaults to 0, or
        // to null for the pixmap and font ids. A mask of 0 reads nothing after the mask itself.
        int function = (valueMask & 1) != 0 ? b.getCARD32asInt() : 0;
        int planeMask = (valueMask & 2) != 0 ? b.getCARD32asInt() : 0;
        int foreground = (valueMask & 4) != 0 ? b.getCARD32asInt() : 0;
        int background = (valueMask & 8) != 0 ? b.getCARD32asInt() : 0;
        // Line width, dash offset and the origin fields use 16-bit getters, and dashes uses an
        // 8-bit getter, each with a true flag. writeBody calls the matching setters with the same
        // flag.
        int lineWidth = (valueMask & 0x10) != 0 ? b.getCARD16(true) : 0;
        int lineStyle = (valueMask & 0x20) != 0 ? b.getCARD32asInt() : 0;
        int capStyle = (valueMask & 0x40) != 0 ? b.getCARD32asInt() : 0;
        int joinStyle = (valueMask & 0x80) != 0 ? b.getCARD32asInt() : 0;
        int fillStyle = (valueMask & 0x100) != 0 ? b.getCARD32asInt() : 0;
        int fillRule = (valueMask & 0x200) != 0 ? b.getCARD32asInt() : 0;
        RawPIXMAP tile = (valueMask & 0x400) != 0 ? new RawPIXMAP(b.getCARD32asInt()) : null;
        RawPIXMAP stipple = (valueMask & 0x800) != 0 ? new RawPIXMAP(b.getCARD32asInt()) : null;
        int tileStippleXOrigin = (valueMask & 0x1000) != 0 ? b.getINT16asInt(true) : 0;
        int tileStippleYOrigin = (valueMask & 0x2000) != 0 ? b.getINT16asInt(true) : 0;
        RawFONT font = (valueMask & 0x4000) != 0 ? new RawFONT(b.getCARD32asInt()) : null;
        int subwindowMode = (valueMask & 0x8000) != 0 ? b.getCARD32asInt() : 0;
        int graphicsExposures = (valueMask & 0x10000) != 0 ? b.getCARD32asInt() : 0;
        int clipXOrigin = (valueMask & 0x20000) != 0 ? b.getINT16asInt(true) : 0;
        int clipYOrigin = (valueMask & 0x40000) != 0 ? b.getINT16asInt(true) : 0;
        RawPIXMAP clipMask = (valueMask & 0x80000) != 0 ? new RawPIXMAP(b.getCARD32asInt()) : null;
        int dashOffset = (valueMask & 0x100000) != 0 ? b.getCARD16(true) : 0;
        int dashes = (valueMask & 0x200000) != 0 ? b.getCARD8asInt(true) : 0;
        int arcMode = (valueMask & 0x400000) != 0 ? b.getCARD32asInt() : 0;
        RawGC_ATTRIBUTES gcAttributes = new RawGC_ATTRIBUTES(
                valueMask,
                function,
                planeMask,
                foreground,
                background,
                lineWidth,
                lineStyle,
                capStyle,
                joinStyle,
                fillStyle,
                fillRule,
                tile,
                stipple,
                tileStippleXOrigin,
                tileStippleYOrigin,
                font,
                subwindowMode,
                graphicsExposures,
                clipXOrigin,
                clipYOrigin,
                clipMask,
                dashOffset,
                dashes,
                arcMode);
        // Pad stays null unless a mask bit above bit 22 is set. Its element count comes from
        // RawCreateGCRequest.getPadLength, using the request length and the parsed attributes. The
        // words are read after every attribute value.
        int[] pad = null;
        if ((gcAttributes.valueMask & ~0x7fffff) != 0) {
            pad = new int[RawCreateGCRequest.getPadLength(length, gcAttributes)];
            b.getLISTofINT32(pad);
        }
        // Client index and sequence number come from the caller, since the body holds neither.
        RawCreateGCRequest xrequest = new RawCreateGCRequest(clientIndex, sequenceNumber,
                gcidValue,
                drawableID,
                gcAttributes,
                pad);
        return new CreateGCRequestEnvelope(xrequest);
    }

    /**
     * Writes the body in the exact order readBody parses it: ids, mask, then each present
     * attribute by ascending bit. For every set bit the matching field must be usable. Tile,
     * stipple, font and clip mask are dereferenced for their xid, so a set bit paired with a null
     * object fails here.
     */
    public static void writeBody(RawCreateGCRequest xrequest, XByteBuffer b) {
        b.putCARD32asInt(xrequest.gcidValue.xid);
        b.putCARD32asInt(xrequest.drawableID.xid);
        b.putCARD32asInt(xrequest.gcAttributes.valueMask);
        if ((xrequest.gcAttributes.valueMask & 1) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.function);
        }
        if ((xrequest.gcAttributes.valueMask & 2) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.planeMask);
        }
        if ((xrequest.gcAttributes.valueMask & 4) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.foreground);
        }
        if ((xrequest.gcAttributes.valueMask & 8) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.background);
        }
        if ((xrequest.gcAttributes.valueMask & 0x10) != 0) {
            b.putCARD16(xrequest.gcAttributes.lineWidth, true);
        }
        if ((xrequest.gcAttributes.valueMask & 0x20) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.lineStyle);
        }
        if ((xrequest.gcAttributes.valueMask & 0x40) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.capStyle);
        }
        if ((xrequest.gcAttributes.valueMask & 0x80) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.joinStyle);
        }
        if ((xrequest.gcAttributes.valueMask & 0x100) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.fillStyle);
        }
        if ((xrequest.gcAttributes.valueMask & 0x200) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.fillRule);
        }
        if ((xrequest.gcAttributes.valueMask & 0x400) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.tile.xid);
        }
        if ((xrequest.gcAttributes.valueMask & 0x800) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.stipple.xid);
        }
        if ((xrequest.gcAttributes.valueMask & 0x1000) != 0) {
            b.putINT16asInt(xrequest.gcAttributes.tileStippleXOrigin, true);
        }
        if ((xrequest.gcAttributes.valueMask & 0x2000) != 0) {
            b.putINT16asInt(xrequest.gcAttributes.tileStippleYOrigin, true);
        }
        if ((xrequest.gcAttributes.valueMask & 0x4000) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.font.xid);
        }
        if ((xrequest.gcAttributes.valueMask & 0x8000) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.subwindowMode);
        }
        if ((xrequest.gcAttributes.valueMask & 0x10000) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.graphicsExposures);
        }
        if ((xrequest.gcAttributes.valueMask & 0x20000) != 0) {
            b.putINT16asInt(xrequest.gcAttributes.clipXOrigin, true);
        }
        if ((xrequest.gcAttributes.valueMask & 0x40000) != 0) {
            b.putINT16asInt(xrequest.gcAttributes.clipYOrigin, true);
        }
        if ((xrequest.gcAttributes.valueMask & 0x80000) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.clipMask.xid);
        }
        if ((xrequest.gcAttributes.valueMask & 0x100000) != 0) {
            b.putCARD16(xrequest.gcAttributes.dashOffset, true);
        }
        if ((xrequest.gcAttributes.valueMask & 0x200000) != 0) {
            b.putCARD8asInt(xrequest.gcAttributes.dashes, true);
        }
        if ((xrequest.gcAttributes.valueMask & 0x400000) != 0) {
            b.putCARD32asInt(xrequest.gcAttributes.arcMode);
        }
        // Pad words go last, after all attribute values, and only under the same high-bit test
        // readBody uses, so the two stay aligned.
        if ((xrequest.gcAttributes.valueMask & ~0x7fffff) != 0) {
            b.putLISTofINT32(xrequest.pad);
        }
    }

    /**
     * Rebuilds the request from the compressed stream, consuming bits in the order encode produced
     * them. A length is read first and is used afterwards only to size the pad list. Each cached
     * value draws on srcClientCache.requestCache, through either a dedicated field (gc, drawable,
     * font) or a string key. Those keys must match encode character for character, or the two
     * sides consult different caches.
     */
    public static CreateGCRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry srcClientSequenceNumberCache, ForwarderClientState srcClientCache, XDecodeBuffer input) {
        int length = input.decodeLength();
        // A one-bit flag precedes each id: 1 means a full 32-bit value and 0 means 29 bits,
        // mirroring encode's test of the top three bits. The gc id and drawable id each keep their
        // own cache.
        RawGCONTEXT gcidValue = new RawGCONTEXT((input.readLowOrderNBits(1) == 1) ? input.decodeCARD32asInt(srcClientCache.requestCache.gcCache, 32) : input.decodeCARD32asInt(srcClientCache.requestCache.gcCache, 29));
        RawDRAWABLE drawableID = new RawDRAWABLE((input.readLowOrderNBits(1) == 1) ? input.decodeCARD32asInt(srcClientCache.requestCache.drawableCache, 32) : input.decodeCARD32asInt(srcClientCache.requestCache.drawableCache, 29));
        // The mask flag selects 32 bits when bits above 22 are present and 23 bits otherwise.
        // Twenty-three bits cover every defined attribute bit.
        int valueMask = (input.readLowOrderNBits(1) == 1) ? input.decodeCARD32asInt(srcClientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 32) : input.decodeCARD32asInt(srcClientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 23);
        // Enumerated attributes are decoded against their enum class with no cache, unlike the
        // numeric fields.
        int function = ((valueMask & 1) != 0) ? input.decodeENUMasInt(GCRop.class) : 0;
        int planeMask = ((valueMask & 2) != 0) ? input.decodeCARD32asInt(srcClientCache.requestCache.getIntCache("RawCreateGCRequest.gcAttributes.planeMask", 8), 32) : 0;
        int foreground = ((valueMask & 4) != 0) ? input.decodeCARD32asInt(srcClientCache.requestCache.getIntCache("RawCreateGCRequest.gcAttributes.foreground", 8), 32) : 0;
        int background = ((valueMask & 8) != 0) ? input.decodeCARD32asInt(srcClientCache.requestCache.getIntCache("RawCreateGCRequest.gcAttributes.background", 8), 32) : 0;
        int lineWidth = ((valueMask & 0x10) != 0) ? input.decodeCARD16(srcClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.lineWidth", 8), 16) : 0;
        int lineStyle = ((valueMask & 0x20) != 0) ? input.decodeENUMasInt(LineStyle.class) : 0;
        int capStyle = ((valueMask & 0x40) != 0) ? input.decodeENUMasInt(CapStyle.class) : 0;
        int joinStyle = ((valueMask & 0x80) != 0) ? input.decodeENUMasInt(JoinStyle.class) : 0;
        int fillStyle = ((valueMask & 0x100) != 0) ? input.decodeENUMasInt(FillStyle.class) : 0;
        int fillRule = ((valueMask & 0x200) != 0) ? input.decodeENUMasInt(FillRule.class) : 0;
        // The tile, stipple and clip mask pixmaps share the drawable cache with the drawable id
        // and use the same flag followed by 29 or 32 bits.
        RawPIXMAP tile = ((valueMask & 0x400) != 0) ? new RawPIXMAP((input.readLowOrderNBits(1) == 1) ? input.decodeCARD32asInt(srcClientCache.requestCache.drawableCache, 32) : input.decodeCARD32asInt(srcClientCache.requestCache.drawableCache, 29)) : null;
        RawPIXMAP stipple = ((valueMask & 0x800) != 0) ? new RawPIXMAP((input.readLowOrderNBits(1) == 1) ? input.decodeCARD32asInt(srcClientCache.requestCache.drawableCache, 32) : input.decodeCARD32asInt(srcClientCache.requestCache.drawableCache, 29)) : null;
        int tileStippleXOrigin = ((valueMask & 0x1000) != 0) ? input.decodeINT16asInt(srcClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.tileStippleXOrigin", 8), 16) : 0;
        int tileStippleYOrigin = ((valueMask & 0x2000) != 0) ? input.decodeINT16asInt(srcClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.tileStippleYOrigin", 8), 16) : 0;
        // The font id has no width flag and is always decoded at 32 bits from the font cache under
        // commonCache.
        RawFONT font = ((valueMask & 0x4000) != 0) ? new RawFONT(input.decodeCARD32asInt(srcClientCache.requestCache.commonCache.fontCache, 32)) : null;
        int subwindowMode = ((valueMask & 0x8000) != 0) ? input.decodeENUMasInt(SubwindowMode.class) : 0;
        int graphicsExposures = ((valueMask & 0x10000) != 0) ? input.decodeENUMasInt(XBoolean.class) : 0;
        int clipXOrigin = ((valueMask & 0x20000) != 0) ? input.decodeINT16asInt(srcClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.clipXOrigin", 8), 16) : 0;
        int clipYOrigin = ((valueMask & 0x40000) != 0) ? input.decodeINT16asInt(srcClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.clipYOrigin", 8), 16) : 0;
        RawPIXMAP clipMask = ((valueMask & 0x80000) != 0) ? new RawPIXMAP((input.readLowOrderNBits(1) == 1) ? input.decodeCARD32asInt(srcClientCache.requestCache.drawableCache, 32) : input.decodeCARD32asInt(srcClientCache.requestCache.drawableCache, 29)) : null;
        int dashOffset = ((valueMask & 0x100000) != 0) ? input.decodeCARD16(srcClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.dashOffset", 8), 16) : 0;
        int dashes = ((valueMask & 0x200000) != 0) ? input.decodeCARD8asInt(srcClientCache.requestCache.getByteCache("RawCreateGCRequest.gcAttributes.dashes", 8), 8) : 0;
        int arcMode = ((valueMask & 0x400000) != 0) ? input.decodeENUMasInt(ArcMode.class) : 0;
        RawGC_ATTRIBUTES gcAttributes = new RawGC_ATTRIBUTES(
                valueMask,
                function,
                planeMask,
                foreground,
                background,
                lineWidth,
                lineStyle,
                capStyle,
                joinStyle,
                fillStyle,
                fillRule,
                tile,
                stipple,
                tileStippleXOrigin,
                tileStippleYOrigin,
                font,
                subwindowMode,
                graphicsExposures,
                clipXOrigin,
                clipYOrigin,
                clipMask,
                dashOffset,
                dashes,
                arcMode);
        // Pad decoding mirrors readBody, sizing the list with getPadLength from the length decoded
        // at the start.
        int[] pad = ((gcAttributes.valueMask & ~0x7fffff) != 0) ? input.decodeLISTofINT32(RawCreateGCRequest.getPadLength(length, gcAttributes)) : null;
        // The client index comes from srcClientCache.index rather than from the stream.
        RawCreateGCRequest xrequest = new RawCreateGCRequest(srcClientCache.index, sequenceNumber,
                gcidValue,
                drawableID,
                gcAttributes,
                pad);
        return new CreateGCRequestEnvelope(xrequest);
    }

    /**
     * Writes the request into the compressed stream in the fixed order decode expects: length, gc
     * id, drawable id, mask, each present attribute by ascending bit, then pad. Width flags, enum
     * classes and cache keys must stay identical to decode, or the reader falls out of step for
     * the rest of the stream.
     */
    public static void encode(RawCreateGCRequest xrequest, ForwarderClientState dstClientCache, SequenceNumberQueueEntry dstClientSequenceNumberCache, XEncodeBuffer output) {
        // Length is getSize counted in four-byte words. A request with mask 0 is 16 bytes and so
        // sends 4; mask 0x5 is 24 bytes and sends 6.
        int length = getSize(xrequest) >> 2;
        output.encodeLength(length);
        // If any of the top three bits is set, the id does not fit in 29 bits, so a 1 flag and the
        // full 32 bits follow. For example, 0x00400001 has those bits clear and goes out with a 0
        // flag in 29 bits, while 0xE0000001 takes the 32-bit path.
        if ((xrequest.gcidValue.xid & 0xE0000000) != 0) {
            output.writeLowOrderNBits(1, 1); // is32
            output.encodeCARD32asInt(xrequest.gcidValue.xid, dstClientCache.requestCache.gcCache, 32);
        } else {
            output.writeLowOrderNBits(0, 1); // is32
            output.encodeCARD32asInt(xrequest.gcidValue.xid, dstClientCache.requestCache.gcCache, 29);
        }
        if ((xrequest.drawableID.xid & 0xE0000000) != 0) {
            output.writeLowOrderNBits(1, 1); // is32
            output.encodeCARD32asInt(xrequest.drawableID.xid, dstClientCache.requestCache.drawableCache, 32);
        } else {
            output.writeLowOrderNBits(0, 1); // is32
            output.encodeCARD32asInt(xrequest.drawableID.xid, dstClientCache.requestCache.drawableCache, 29);
        }
        // The mask goes out in 23 bits unless a bit above 22 is set. Mask 0x00800001 has bit 23
        // set, so it takes a 1 flag and 32 bits; mask 0x1 takes a 0 flag and 23 bits.
        if ((xrequest.gcAttributes.valueMask & ~0x7fffff) != 0) {
            output.writeLowOrderNBits(1, 1); // is32
            output.encodeCARD32asInt(xrequest.gcAttributes.valueMask, dstClientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 32); // bitmask
        } else {
            output.writeLowOrderNBits(0, 1); // is32
            output.encodeCARD32asInt(xrequest.gcAttributes.valueMask, dstClientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 23); // bitmask
        }

        // Enumerations are encoded against their enum class. The other numeric attributes each use
        // a named cache that decode reads back under the same name.
        if ((xrequest.gcAttributes.valueMask & 1) != 0) {
            output.encodeENUMasInt(xrequest.gcAttributes.function, GCRop.class);
        }
        if ((xrequest.gcAttributes.valueMask & 2) != 0) {
            output.encodeCARD32asInt(xrequest.gcAttributes.planeMask, dstClientCache.requestCache.getIntCache("RawCreateGCRequest.gcAttributes.planeMask", 8), 32);
        }
        if ((xrequest.gcAttributes.valueMask & 4) != 0) {
            output.encodeCARD32asInt(xrequest.gcAttributes.foreground, dstClientCache.requestCache.getIntCache("RawCreateGCRequest.gcAttributes.foreground", 8), 32);
        }
        if ((xrequest.gcAttributes.valueMask & 8) != 0) {
            output.encodeCARD32asInt(xrequest.gcAttributes.background, dstClientCache.requestCache.getIntCache("RawCreateGCRequest.gcAttributes.background", 8), 32);
        }
        if ((xrequest.gcAttributes.valueMask & 0x10) != 0) {
            output.encodeCARD16(xrequest.gcAttributes.lineWidth, dstClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.lineWidth", 8), 16);
        }
        if ((xrequest.gcAttributes.valueMask & 0x20) != 0) {
            output.encodeENUMasInt(xrequest.gcAttributes.lineStyle, LineStyle.class);
        }
        if ((xrequest.gcAttributes.valueMask & 0x40) != 0) {
            output.encodeENUMasInt(xrequest.gcAttributes.capStyle, CapStyle.class);
        }
        if ((xrequest.gcAttributes.valueMask & 0x80) != 0) {
            output.encodeENUMasInt(xrequest.gcAttributes.joinStyle, JoinStyle.class);
        }
        if ((xrequest.gcAttributes.valueMask & 0x100) != 0) {
            output.encodeENUMasInt(xrequest.gcAttributes.fillStyle, FillStyle.class);
        }
        if ((xrequest.gcAttributes.valueMask & 0x200) != 0) {
            output.encodeENUMasInt(xrequest.gcAttributes.fillRule, FillRule.class);
        }
        // The tile must be non-null when its bit is set. Its id follows the same width test as the
        // gc and drawable ids and shares the drawable cache.
        if ((xrequest.gcAttributes.valueMask & 0x400) != 0) {
            if ((xrequest.gcAttributes.tile.xid & 0xE0000000) != 0) {
                output.writeLowOrderNBits(1, 1); // is32
                output.encodeCARD32asInt(xrequest.gcAttributes.tile.xid, dstClientCache.requestCache.drawableCache, 32);
            } else {
                output.writeLowOrderNBits(0, 1); // is32
                output.encodeCARD32asInt(xrequest.gcAttributes.tile.xid, dstClientCache.requestCache.drawableCache, 29);
            }
        }
        if ((xrequest.gcAttributes.valueMask & 0x800) != 0) {
            if ((xrequest.gcAttributes.stipple.xid & 0xE0000000) != 0) {
                output.writeLowOrderNBits(1, 1); // is32
                output.encodeCARD32asInt(xrequest.gcAttributes.stipple.xid, dstClientCache.requestCache.drawableCache, 32);
            } else {
                output.writeLowOrderNBits(0, 1); // is32
                output.encodeCARD32asInt(xrequest.gcAttributes.stipple.xid, dstClientCache.requestCache.drawableCache, 29);
            }
        }
        if ((xrequest.gcAttributes.valueMask & 0x1000) != 0) {
            output.encodeINT16asInt(xrequest.gcAttributes.tileStippleXOrigin, dstClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.tileStippleXOrigin", 8), 16);
        }
        if ((xrequest.gcAttributes.valueMask & 0x2000) != 0) {
            output.encodeINT16asInt(xrequest.gcAttributes.tileStippleYOrigin, dstClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.tileStippleYOrigin", 8), 16);
        }
        // Font is written at 32 bits with no width flag, matching decode.
        if ((xrequest.gcAttributes.valueMask & 0x4000) != 0) {
            output.encodeCARD32asInt(xrequest.gcAttributes.font.xid, dstClientCache.requestCache.commonCache.fontCache, 32);
        }
        if ((xrequest.gcAttributes.valueMask & 0x8000) != 0) {
            output.encodeENUMasInt(xrequest.gcAttributes.subwindowMode, SubwindowMode.class);
        }
        if ((xrequest.gcAttributes.valueMask & 0x10000) != 0) {
            output.encodeENUMasInt(xrequest.gcAttributes.graphicsExposures, XBoolean.class);
        }
        if ((xrequest.gcAttributes.valueMask & 0x20000) != 0) {
            output.encodeINT16asInt(xrequest.gcAttributes.clipXOrigin, dstClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.clipXOrigin", 8), 16);
        }
        if ((xrequest.gcAttributes.valueMask & 0x40000) != 0) {
            output.encodeINT16asInt(xrequest.gcAttributes.clipYOrigin, dstClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.clipYOrigin", 8), 16);
        }
        if ((xrequest.gcAttributes.valueMask & 0x80000) != 0) {
            if ((xrequest.gcAttributes.clipMask.xid & 0xE0000000) != 0) {
                output.writeLowOrderNBits(1, 1); // is32
                output.encodeCARD32asInt(xrequest.gcAttributes.clipMask.xid, dstClientCache.requestCache.drawableCache, 32);
            } else {
                output.writeLowOrderNBits(0, 1); // is32
                output.encodeCARD32asInt(xrequest.gcAttributes.clipMask.xid, dstClientCache.requestCache.drawableCache, 29);
            }
        }
        if ((xrequest.gcAttributes.valueMask & 0x100000) != 0) {
            output.encodeCARD16(xrequest.gcAttributes.dashOffset, dstClientCache.requestCache.getShortCache("RawCreateGCRequest.gcAttributes.dashOffset", 8), 16);
        }
        if ((xrequest.gcAttributes.valueMask & 0x200000) != 0) {
            output.encodeCARD8asInt(xrequest.gcAttributes.dashes, dstClientCache.requestCache.getByteCache("RawCreateGCRequest.gcAttributes.dashes", 8), 8);
        }
        if ((xrequest.gcAttributes.valueMask & 0x400000) != 0) {
            output.encodeENUMasInt(xrequest.gcAttributes.arcMode, ArcMode.class);
        }
        // Pad words close the stream under the same high-bit test as getSize, so the length sent
        // at the start already counts them.
        if ((xrequest.gcAttributes.valueMask & ~0x7fffff) != 0) {
            output.encodeLISTofINT32(xrequest.pad);
        }
    }
    public CreateGCRequestEnvelope(RawCreateGCRequest xrequest) {
        super(xrequest);
    }

    /**
     * Recomputed from the wrapped request on each call rather than stored.
     */
    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> body) {
        int size = getSize(request) - 4;
        XByteBuffer b = body.need(size);
        writeBody(request, b);
    }
    @Override
    public void encode(ForwarderClientState dstClientCache, SequenceNumberQueueEntry dstClientSequenceNumberCache, XEncodeBuffer output) {
        encode(request, dstClientCache, dstClientSequenceNumberCache, output);
    }
}
