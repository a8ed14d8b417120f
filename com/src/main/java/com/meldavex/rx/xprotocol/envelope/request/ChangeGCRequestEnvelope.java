/*
 * Converts the X ChangeGC request between three forms: its raw byte layout, a bit-level compressed
 * form, and the RawChangeGCRequest object. The value mask drives every path. getSize, writeBody,
 * readBody, encode and decode each walk the mask bits from 1 up to 4194304 in the same order and
 * touch a field only when its bit is set; any bit from 23 upward adds a trailing pad list. The
 * compressed encode and decode share per-client caches held in ForwarderClientState, so each
 * writer and its reader must consume the same caches in the same order to stay in step. The
 * factory ties the CHANGE_GC opcode to these static methods and remaps resource IDs for playback.
 * FieldSet1 and FieldSet2 let a request that matches an earlier one, on length, gcid and values or
 * on gcid alone, be sent as just the remaining parts.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeGCRequest;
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
 * Thin wrapper around one RawChangeGCRequest, held by the base class as this.request. The instance
 * methods delegate to the static ones, so the sizing, writing and compression rules live in one
 * place for both the envelope and the raw callers.
 */
public final class ChangeGCRequestEnvelope extends XRequestEnvelope<RawChangeGCRequest>
{
    /**
     * Returns the request size in bytes: 12 for the fixed part, plus 4 for each set bit among the
     * low 23 mask bits, plus 4 per pad entry when any higher bit is set. Example: valueMask 0x0C
     * selects foreground and background, giving 12 + 4 + 4 = 20 bytes, which encode later sends as
     * a length of 5 words. Every selected field counts as 4 bytes, whatever width its writer uses.
     */
    public static int getSize(final RawChangeGCRequest data)
    {
        // The 12 bytes are the 4 that writeBody does not produce, which writeBody(OutputBuffer)
        // subtracts again, plus the gcid and valueMask words that writeBody always writes first.
        int size = 12;
        if((data.values.valueMask & 1) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 2) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 4) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 8) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 16) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 32) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 64) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 128) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 256) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 512) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 1024) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 2048) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 4096) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 8192) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 16384) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 32768) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 65536) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 131072) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 262144) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 524288) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 1048576) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 2097152) != 0)
        {
            size += 4;
        }
        if((data.values.valueMask & 4194304) != 0)
        {
            size += 4;
        }
        // ~((1 << 23) - 1) keeps bits 23 through 31, that is 0xFF800000. Any of them set means the
        // request carries a pad list, and its size is taken from data.pad, so pad must be non-null
        // in that case.
        if((data.values.valueMask & (~((1 << 23) - 1))) != 0)
        {
            size += 4 * data.pad.length;
        }

        return size;
    }

    /**
     * Writes gcid, then valueMask, then each selected value in ascending bit order. readBody reads
     * in exactly this order, so a field cannot be moved on one side alone without misaligning
     * every field after it.
     */
    public static void writeBody(final RawChangeGCRequest data, final XByteBuffer output)
    {
        output.putCARD32asInt(data.gcid.xid);
        // The mask is written as given, high bits included, so a reader sees the same mask and
        // makes the same choice about the pad list.
        output.putCARD32asInt(data.values.valueMask);
        if((data.values.valueMask & 1) != 0)
        {
            output.putCARD32asInt(data.values.function);
        }
        if((data.values.valueMask & 2) != 0)
        {
            output.putCARD32asInt(data.values.planeMask);
        }
        if((data.values.valueMask & 4) != 0)
        {
            output.putCARD32asInt(data.values.foreground);
        }
        if((data.values.valueMask & 8) != 0)
        {
            output.putCARD32asInt(data.values.background);
        }
        if((data.values.valueMask & 16) != 0)
        {
            // lineWidth, the two tile/stipple origins, the clip origins, dashOffset and dashes use
            // narrower writers that take a boolean flag. readBody calls the matching readers with
            // the same flag so both sides agree on the layout.
            output.putCARD16(data.values.lineWidth, true);
        }
        if((data.values.valueMask & 32) != 0)
        {
            output.putCARD32asInt(data.values.lineStyle);
        }
        if((data.values.valueMask & 64) != 0)
        {
            output.putCARD32asInt(data.values.capStyle);
        }
        if((data.values.valueMask & 128) != 0)
        {
            output.putCARD32asInt(data.values.joinStyle);
        }
        if((data.values.valueMask & 256) != 0)
        {
            output.putCARD32asInt(data.values.fillStyle);
        }
        if((data.values.valueMask & 512) != 0)
        {
            output.putCARD32asInt(data.values.fillRule);
        }
        if((data.values.valueMask & 1024) != 0)
        {
            output.putCARD32asInt(data.values.tile.xid);
        }
        if((data.values.valueMask & 2048) != 0)
        {
            output.putCARD32asInt(data.values.stipple.xid);
        }
        if((data.values.valueMask & 4096) != 0)
        {
            output.putINT16asInt(data.values.tileStippleXOrigin, true);
        }
        if((data.values.valueMask & 8192) != 0)
        {
            output.putINT16asInt(data.values.tileStippleYOrigin, true);
        }
        if((data.values.valueMask & 16384) != 0)
        {
            output.putCARD32asInt(data.values.font.xid);
        }
        if((data.values.valueMask & 32768) != 0)
        {
            output.putCARD32asInt(data.values.subwindowMode);
        }
        if((data.values.valueMask & 65536) != 0)
        {
            output.putCARD32asInt(data.values.graphicsExposures);
        }
        if((data.values.valueMask & 131072) != 0)
        {
            output.putINT16asInt(data.values.clipXOrigin, true);
        }
        if((data.values.valueMask & 262144) != 0)
        {
            output.putINT16asInt(data.values.clipYOrigin, true);
        }
        if((data.values.valueMask & 524288) != 0)
        {
            output.putCARD32asInt(data.values.clipMask.xid);
        }
        if((data.values.valueMask & 1048576) != 0)
        {
            output.putCARD16(data.values.dashOffset, true);
        }
        if((data.values.valueMask & 2097152) != 0)
        {
            output.putCARD8asInt(data.values.dashes, true);
        }
        if((data.values.valueMask & 4194304) != 0)
        {
            output.putCARD32asInt(data.values.arcMode);
        }
        // The pad list is written only under the same high-bit test that made getSize add its
        // length, keeping the byte count and the bytes written consistent.
        if((data.values.valueMask & (~((1 << 23) - 1))) != 0)
        {
            output.putLISTofINT32(data.pad);
        }
    }

    /**
     * Parses a raw body whose size is given by length. A field whose bit is clear comes back as 0,
     * or as null for resource IDs, so later code must test the mask bit rather than the value, as
     * translate does. client and sequence are stored unchanged in the new request.
     */
    public static ChangeGCRequestEnvelope readBody(int client, long sequence, int length, XByteBuffer input)
        throws ErrorException
    {
        // gcid and valueMask always come first. Every later read depends on the mask, so the mask
        // must be read before any attribute.
        final int gcid = input.getCARD32asInt();
        final int valueMask = input.getCARD32asInt();
        final int function = (valueMask & 1) != 0 ? input.getCARD32asInt() : 0;
        final int planeMask = (valueMask & 2) != 0 ? input.getCARD32asInt() : 0;
        final int foreground = (valueMask & 4) != 0 ? input.getCARD32asInt() : 0;
        final int background = (valueMask & 8) != 0 ? input.getCARD32asInt() : 0;
        final int lineWidth = (valueMask & 16) != 0 ? input.getCARD16(true) : 0;
        final int lineStyle = (valueMask & 32) != 0 ? input.getCARD32asInt() : 0;
        final int capStyle = (valueMask & 64) != 0 ? input.getCARD32asInt() : 0;
        final int joinStyle = (valueMask & 128) != 0 ? input.getCARD32asInt() : 0;
        final int fillStyle = (valueMask & 256) != 0 ? input.getCARD32asInt() : 0;
        final int fillRule = (valueMask & 512) != 0 ? input.getCARD32asInt() : 0;
        // Resource IDs are wrapped in RawPIXMAP or RawFONT only when present. A null tile,
        // stipple, font or clipMask therefore means its bit was clear, not that an ID of zero was
        // sent.
        final RawPIXMAP tile = (valueMask & 1024) != 0 ? new RawPIXMAP(input.getCARD32asInt()) : null;
        final RawPIXMAP stipple = (valueMask & 2048) != 0 ? new RawPIXMAP(input.getCARD32asInt()) : null;
        final int tileStippleXOrigin = (valueMask & 4096) != 0 ? input.getINT16asInt(true) : 0;
        final int tileStippleYOrigin = (valueMask & 8192) != 0 ? input.getINT16asInt(true) : 0;
        final RawFONT font = (valueMask & 16384) != 0 ? new RawFONT(input.getCARD32asInt()) : null;
        final int subwindowMode = (valueMask & 32768) != 0 ? input.getCARD32asInt() : 0;
        final int graphicsExposures = (valueMask & 65536) != 0 ? input.getCARD32asInt() : 0;
        final int clipXOrigin = (valueMask & 131072) != 0 ? input.getINT16asInt(true) : 0;
        final int clipYOrigin = (valueMask & 262144) != 0 ? input.getINT16asInt(true) : 0;
        final RawPIXMAP clipMask = (valueMask & 524288) != 0 ? new RawPIXMAP(input.getCARD32asInt()) : null;
        final int dashOffset = (valueMask & 1048576) != 0 ? input.getCARD16(true) : 0;
        final int dashes = (valueMask & 2097152) != 0 ? input.getCARD8asInt(true) : 0;
        final int arcMode = (valueMask & 4194304) != 0 ? input.getCARD32asInt() : 0;
        // Values are bundled with their mask so that consumers can tell set fields from the 0 and
        // null defaults filled in above.
        final RawGC_ATTRIBUTES values = new RawGC_ATTRIBUTES(
            valueMask, function, planeMask, foreground, background, lineWidth, lineStyle, capStyle,
            joinStyle, fillStyle, fillRule, tile, stipple, tileStippleXOrigin, tileStippleYOrigin,
            font, subwindowMode, graphicsExposures, clipXOrigin, clipYOrigin, clipMask, dashOffset,
            dashes, arcMode);
        final int pad[];
        // When a high mask bit is set, RawChangeGCRequest.getPadLength works out how many 4-byte
        // pad entries remain from the header length and the parsed values. Otherwise pad stays
        // null and nothing more is read.
        if((values.valueMask & (~((1 << 23) - 1))) != 0)
        {
            pad = new int[RawChangeGCRequest.getPadLength(length, values)];
            input.getLISTofINT32(pad);
        }
        else
        {
            pad = null;
        }

        final RawChangeGCRequest data = new RawChangeGCRequest(
            client, sequence, new RawGCONTEXT(gcid), values, pad);

        return new ChangeGCRequestEnvelope(data);
    }

    /**
     * Rebuilds a request from the compressed stream written by encode, reading items in the same
     * order: length, gcid, valueMask, then each selected field. The client index comes from
     * clientCache.index and the sequence number from the caller, not from the stream.
     */
    public static ChangeGCRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XDecodeBuffer input)
    {
        // The length is in 4-byte words, because encode sends getSize >> 2. Here it is needed only
        // to size the pad list.
        final int length = input.decodeLength();
        // A one-bit flag selects the width: 1 means the ID was sent in 32 bits, 0 means in 29 bits
        // because its top three bits were zero. Example: gcid 0x00400001 has no bit inside
        // 0xE0000000, so encode sent flag 0 followed by 29 bits.
        final int gcid = input.readLowOrderNBits(1) == 1 ?
            input.decodeCARD32asInt(clientCache.requestCache.gcCache, 32) :
            input.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        // The mask flag is 1 when any bit from 23 up was set; otherwise only the low 23 bits
        // travel. The cache key and size 8 must match those used in encode, or the two sides'
        // cache states drift apart and every later value decodes wrongly.
        final int valueMask = input.readLowOrderNBits(1) == 1 ?
            input.decodeCARD32asInt(clientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 32) :
            input.decodeCARD32asInt(clientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 23);
        // Enum-typed fields are decoded against their enum class and use no cache. Each numeric
        // field uses its own cache, looked up by a fixed string key that encode repeats exactly.
        final int function = (valueMask & 1) != 0 ? input.decodeENUMasInt(GCRop.class) : 0;
        final int planeMask = (valueMask & 2) != 0 ? input.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawChangeGCRequest.values.planeMask", 8), 32) : 0;
        final int foreground = (valueMask & 4) != 0 ? input.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawChangeGCRequest.values.foreground", 8), 32) : 0;
        final int background = (valueMask & 8) != 0 ? input.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawChangeGCRequest.values.background", 8), 32) : 0;
        final int lineWidth = (valueMask & 16) != 0 ? input.decodeCARD16(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.lineWidth", 8), 16) : 0;
        final int lineStyle = (valueMask & 32) != 0 ? input.decodeENUMasInt(LineStyle.class) : 0;
        final int capStyle = (valueMask & 64) != 0 ? input.decodeENUMasInt(CapStyle.class) : 0;
        final int joinStyle = (valueMask & 128) != 0 ? input.decodeENUMasInt(JoinStyle.class) : 0;
        final int fillStyle = (valueMask & 256) != 0 ? input.decodeENUMasInt(FillStyle.class) : 0;
        final int fillRule = (valueMask & 512) != 0 ? input.decodeENUMasInt(FillRule.class) : 0;
        // Tile, stipple and clipMask share drawableCache, and each carries its own 32-or-29-bit
        // flag, read just before its ID.
        final RawPIXMAP tile = (valueMask & 1024) != 0 ? new RawPIXMAP(input.readLowOrderNBits(1) == 1 ?
            input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) :
            input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29)) : null;
        final RawPIXMAP stipple = (valueMask & 2048) != 0 ? new RawPIXMAP(input.readLowOrderNBits(1) == 1 ?
            input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) :
            input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29)) : null;
        final int tileStippleXOrigin = (valueMask & 4096) != 0 ? input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.tileStippleXOrigin", 8), 16) : 0;
        final int tileStippleYOrigin = (valueMask & 8192) != 0 ? input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.tileStippleYOrigin", 8), 16) : 0;
        // The font ID always uses 32 bits with no width flag, and it goes through the fontCache in
        // commonCache.
        final RawFONT font = (valueMask & 16384) != 0 ? new RawFONT(input.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32)) : null;
        final int subwindowMode = (valueMask & 32768) != 0 ? input.decodeENUMasInt(SubwindowMode.class) : 0;
        final int graphicsExposures = (valueMask & 65536) != 0 ? input.decodeENUMasInt(XBoolean.class) : 0;
        final int clipXOrigin = (valueMask & 131072) != 0 ? input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.clipXOrigin", 8), 16) : 0;
        final int clipYOrigin = (valueMask & 262144) != 0 ? input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.clipYOrigin", 8), 16) : 0;
        final RawPIXMAP clipMask = (valueMask & 524288) != 0 ? new RawPIXMAP(input.readLowOrderNBits(1) == 1 ?
            input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) :
            input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29)) : null;
        final int dashOffset = (valueMask & 1048576) != 0 ? input.decodeCARD16(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.dashOffset", 8), 16) : 0;
        final int dashes = (valueMask & 2097152) != 0 ? input.decodeCARD8asInt(clientCache.requestCache.getByteCache("RawChangeGCRequest.values.dashes", 8), 8) : 0;
        final int arcMode = (valueMask & 4194304) != 0 ? input.decodeENUMasInt(ArcMode.class) : 0;
        final RawGC_ATTRIBUTES values = new RawGC_ATTRIBUTES(
            valueMask, function, planeMask, foreground, background, lineWidth, lineStyle, capStyle,
            joinStyle, fillStyle, fillRule, tile, stipple, tileStippleXOrigin, tileStippleYOrigin,
            font, subwindowMode, graphicsExposures, clipXOrigin, clipYOrigin, clipMask, dashOffset,
            dashes, arcMode);
        // Same rule as readBody: the pad list is read only when a high mask bit is set, and is
        // sized from the decoded length and values.
        final int pad[] = (values.valueMask & (~((1 << 23) - 1))) != 0 ?
            input.decodeLISTofINT32(RawChangeGCRequest.getPadLength(length, values)) : null;

        final RawChangeGCRequest data = new RawChangeGCRequest(
            clientCache.index, sequenceNumber, new RawGCONTEXT(gcid), values, pad);

        return new ChangeGCRequestEnvelope(data);
    }

    /**
     * Writes the compressed form that decode reads back. Each cache changes as values pass through
     * it, so the order and cache choice of every step must match decode, FieldSet2.encode and
     * FieldSet2.decode exactly.
     */
    public static void encode(final RawChangeGCRequest data, final ForwarderClientState clientCache,
        final SequenceNumberQueueEntry requestCache, final XEncodeBuffer output)
    {
        // Length in 4-byte words: a 20-byte request gives 20 >> 2 = 5.
        final int length = getSize(data) >> 2;
        output.encodeLength(length);
        // 0xE0000000 tests the top three bits. When all three are zero, the ID fits in 29 bits and
        // a 0 flag precedes it; otherwise a 1 flag precedes the full 32 bits.
        if((data.gcid.xid & 0xE0000000) != 0)
        {
            output.writeLowOrderNBits(1, (int)(1));
            output.encodeCARD32asInt(data.gcid.xid, clientCache.requestCache.gcCache, 32);
        }
        else
        {
            output.writeLowOrderNBits(0, (int)(1));
            output.encodeCARD32asInt(data.gcid.xid, clientCache.requestCache.gcCache, 29);
        }
        // The mask needs 32 bits only when a bit at 23 or above is set. The flag written first
        // tells decode which width follows.
        if((data.values.valueMask & (~((1 << 23) - 1))) != 0)
        {
            output.writeLowOrderNBits(1, (int)(1));
            output.encodeCARD32asInt(data.values.valueMask, clientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 32);
        }
        else
        {
            output.writeLowOrderNBits(0, (int)(1));
            output.encodeCARD32asInt(data.values.valueMask, clientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 23);
        }
        if((data.values.valueMask & 1) != 0)
        {
            output.encodeENUMasInt(data.values.function, GCRop.class);
        }
        if((data.values.valueMask & 2) != 0)
        {
            output.encodeCARD32asInt(data.values.planeMask, clientCache.requestCache.getIntCache("RawChangeGCRequest.values.planeMask", 8), 32);
        }
        if((data.values.valueMask & 4) != 0)
        {
            output.encodeCARD32asInt(data.values.foreground, clientCache.requestCache.getIntCache("RawChangeGCRequest.values.foreground", 8), 32);
        }
        if((data.values.valueMask & 8) != 0)
        {
            output.encodeCARD32asInt(data.values.background, clientCache.requestCache.getIntCache("RawChangeGCRequest.values.background", 8), 32);
        }
        if((data.values.valueMask & 16) != 0)
        {
            output.encodeCARD16(data.values.lineWidth, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.lineWidth", 8), 16);
        }
        if((data.values.valueMask & 32) != 0)
        {
            output.encodeENUMasInt(data.values.lineStyle, LineStyle.class);
        }
        if((data.values.valueMask & 64) != 0)
        {
            output.encodeENUMasInt(data.values.capStyle, CapStyle.class);
        }
        if((data.values.valueMask & 128) != 0)
        {
            output.encodeENUMasInt(data.values.joinStyle, JoinStyle.class);
        }
        if((data.values.valueMask & 256) != 0)
        {
            output.encodeENUMasInt(data.values.fillStyle, FillStyle.class);
        }
        if((data.values.valueMask & 512) != 0)
        {
            output.encodeENUMasInt(data.values.fillRule, FillRule.class);
        }
        // Pixmap IDs use the same top-three-bit test as gcid, but drawableCache in place of
        // gcCache.
        if((data.values.valueMask & 1024) != 0)
        {
            if((data.values.tile.xid & 0xE0000000) != 0)
            {
                output.writeLowOrderNBits(1, 1);
                output.encodeCARD32asInt(data.values.tile.xid, clientCache.requestCache.drawableCache, 32);
            }
            else
            {
                output.writeLowOrderNBits(0, 1);
                output.encodeCARD32asInt(data.values.tile.xid, clientCache.requestCache.drawableCache, 29);
            }
        }
        if((data.values.valueMask & 2048) != 0)
        {
            if((data.values.stipple.xid & 0xE0000000) != 0)
            {
                output.writeLowOrderNBits(1, 1);
                output.encodeCARD32asInt(data.values.stipple.xid, clientCache.requestCache.drawableCache, 32);
            }
            else
            {
                output.writeLowOrderNBits(0, 1);
                output.encodeCARD32asInt(data.values.stipple.xid, clientCache.requestCache.drawableCache, 29);
            }
        }
        if((data.values.valueMask & 4096) != 0)
        {
            output.encodeINT16asInt(data.values.tileStippleXOrigin, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.tileStippleXOrigin", 8), 16);
        }
        if((data.values.valueMask & 8192) != 0)
        {
            output.encodeINT16asInt(data.values.tileStippleYOrigin, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.tileStippleYOrigin", 8), 16);
        }
        // No width flag is written for the font, so decode reads 32 bits unconditionally.
        if((data.values.valueMask & 16384) != 0)
        {
            output.encodeCARD32asInt(data.values.font.xid, clientCache.requestCache.commonCache.fontCache, 32);
        }
        if((data.values.valueMask & 32768) != 0)
        {
            output.encodeENUMasInt(data.values.subwindowMode, SubwindowMode.class);
        }
        if((data.values.valueMask & 65536) != 0)
        {
            output.encodeENUMasInt(data.values.graphicsExposures, XBoolean.class);
        }
        if((data.values.valueMask & 131072) != 0)
        {
            output.encodeINT16asInt(data.values.clipXOrigin, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.clipXOrigin", 8), 16);
        }
        if((data.values.valueMask & 262144) != 0)
        {
            output.encodeINT16asInt(data.values.clipYOrigin, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.clipYOrigin", 8), 16);
        }
        if((data.values.valueMask & 524288) != 0)
        {
            if((data.values.clipMask.xid & 0xE0000000) != 0)
            {
                output.writeLowOrderNBits(1, 1);
                output.encodeCARD32asInt(data.values.clipMask.xid, clientCache.requestCache.drawableCache, 32);
            }
            else
            {
                output.writeLowOrderNBits(0, 1);
                output.encodeCARD32asInt(data.values.clipMask.xid, clientCache.requestCache.drawableCache, 29);
            }
        }
        if((data.values.valueMask & 1048576) != 0)
        {
            output.encodeCARD16(data.values.dashOffset, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.dashOffset", 8), 16);
        }
        if((data.values.valueMask & 2097152) != 0)
        {
            output.encodeCARD8asInt(data.values.dashes, clientCache.requestCache.getByteCache("RawChangeGCRequest.values.dashes", 8), 8);
        }
        if((data.values.valueMask & 4194304) != 0)
        {
            output.encodeENUMasInt(data.values.arcMode, ArcMode.class);
        }
        // The pad list is sent without a count; decode recomputes its size from the length and
        // values it has already read.
        if((data.values.valueMask & (~((1 << 23) - 1))) != 0)
        {
            output.encodeLISTofINT32(data.pad);
        }
    }

    /**
     * Registers this request type: CHANGE_GC major opcode, no minor opcode, a sequence number and
     * no synchronous handling. Its readBody and decode forward to the static methods of the
     * envelope.
     */
    public static final IRequestFactory<RawChangeGCRequest> factory = new IRequestFactory<RawChangeGCRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.CHANGE_GC;
        }

        public Enum getMinorOpCode()
        {
            return null;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public boolean isSynchronous()
        {
            return false;
        }

        public ChangeGCRequestEnvelope create(RawChangeGCRequest request)
        {
            return new ChangeGCRequestEnvelope(request);
        }

        // The header data byte is not passed on; the ChangeGC body is read from length and input
        // alone.
        public ChangeGCRequestEnvelope readBody(int client, long sequence, byte data, int length, XByteBuffer input)
            throws ErrorException
        {
            return ChangeGCRequestEnvelope.readBody(client, sequence, length, input);
        }

        public ChangeGCRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input)
        {
            return ChangeGCRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, input);
        }

        // Builds a copy with every resource ID mapped through translator.translateXID. gcid is
        // always mapped; tile, stipple, font and clipMask are mapped only when their bits are set,
        // so absent IDs stay null. The mask, the other attribute values and the pad array
        // reference carry over unchanged, while the client index and sequence number come from the
        // translator.
        public RawChangeGCRequest translate(RawChangeGCRequest request, ITranslator translator)
        {
            RawGCONTEXT translated_gcid = new RawGCONTEXT(translator.translateXID(request.gcid.xid));
            RawPIXMAP translated_tile;
            // The mask bit, not a null check, decides whether the ID exists. This matches how
            // readBody and decode leave absent IDs null.
            if((request.values.valueMask & 1024) != 0)
            {
                translated_tile = new RawPIXMAP(translator.translateXID(request.values.tile.xid));
            }
            else
            {
                translated_tile = null;
            }
            RawPIXMAP translated_stipple;
            if((request.values.valueMask & 2048) != 0)
            {
                translated_stipple = new RawPIXMAP(translator.translateXID(request.values.stipple.xid));
            }
            else
            {
                translated_stipple = null;
            }
            RawFONT translated_font;
            if((request.values.valueMask & 16384) != 0)
            {
                translated_font = new RawFONT(translator.translateXID(request.values.font.xid));
            }
            else
            {
                translated_font = null;
            }
            RawPIXMAP translated_clipMask;
            if((request.values.valueMask & 524288) != 0)
            {
                translated_clipMask = new RawPIXMAP(translator.translateXID(request.values.clipMask.xid));
            }
            else
            {
                translated_clipMask = null;
            }
            RawGC_ATTRIBUTES translated_values = new RawGC_ATTRIBUTES(
                request.values.valueMask, request.values.function, request.values.planeMask, request.values.foreground, request.values.background,
                request.values.lineWidth, request.values.lineStyle, request.values.capStyle, request.values.joinStyle, request.values.fillStyle,
                request.values.fillRule, translated_tile, translated_stipple, request.values.tileStippleXOrigin, request.values.tileStippleYOrigin,
                translated_font, request.values.subwindowMode, request.values.graphicsExposures, request.values.clipXOrigin, request.values.clipYOrigin,
                translated_clipMask, request.values.dashOffset, request.values.dashes, request.values.arcMode);

            return new RawChangeGCRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                translated_gcid, translated_values, request.pad);
        }
    };

    /**
     * Builds an envelope directly from its parts. pad must be non-null whenever values.valueMask
     * has a bit at 23 or above, since getSize and writeBody then read its length and contents.
     */
    public static ChangeGCRequestEnvelope create(int client, long sequence, RawGCONTEXT gcid, RawGC_ATTRIBUTES values,
        int pad[])
    {
        final RawChangeGCRequest data = new RawChangeGCRequest(
            client, sequence, gcid, values, pad);

        return new ChangeGCRequestEnvelope(data);
    }

    public ChangeGCRequestEnvelope(final RawChangeGCRequest value)
    {
        super(value);
    }

    /**
     * Delegates to the static size so that the envelope and raw paths always agree on the byte
     * count.
     */
    public int getSize()
    {
        return getSize(this.request);
    }

    /**
     * Reserves getSize minus 4 bytes, which is exactly what the static writeBody produces (gcid,
     * mask, values and pad), then fills them.
     */
    public void writeBody(final OutputBuffer<XByteBuffer> output)
    {
        final int requestSize = getSize(this.request) - 4;
        final XByteBuffer byteBuffer = output.need(requestSize);
        writeBody(this.request, byteBuffer);
    }

    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
        XEncodeBuffer output)
    {
        encode(this.request, clientCache, requestCache, output);
    }

    /**
     * Offers two partial forms of this request. FieldSet1 matches on length, gcid and values and
     * leaves only the pad list to encode; FieldSet2 matches on gcid alone and encodes everything
     * else. Each call builds fresh instances from this envelope.
     */
    public RequestFieldSet[] getFieldSets()
    {
        return new RequestFieldSet[]
        {
            new FieldSet1(this),
            new FieldSet2(this)
        };
    }

    /**
     * Keeps length, gcid and values from a request, so that a later request equal in all three can
     * be sent as just its pad list.
     */
    public static final class FieldSet1
        implements RequestFieldSet<RawChangeGCRequest>
    {
        /**
         * Length in 4-byte words, as encode sends it. It enters equality because the pad size
         * derives from it.
         */
        private final int length;
        private final RawGCONTEXT gcid;
        private final RawGC_ATTRIBUTES values;

        public FieldSet1(final XRequestEnvelope<RawChangeGCRequest> envelope)
        {
            final RawChangeGCRequest value = envelope.getRequest();
            // Shifting by 2 turns bytes into 4-byte words, for example 20 bytes into 5, matching
            // what decodeLength returns on the full path.
            this.length = envelope.getSize() >> 2;
            this.gcid = value.gcid;
            this.values = value.values;
        }

        public OpCode getMajorOpCode()
        {
            return OpCode.CHANGE_GC;
        }

        public Enum getMinorOpCode()
        {
            return null;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public boolean isSynchronous()
        {
            return false;
        }

        /**
         * Writes only the pad list, and only when a high mask bit is set. Everything else is taken
         * as equal to the fields held here.
         */
        public void encode(final XRequestEnvelope<RawChangeGCRequest> envelope,
            final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
            XEncodeBuffer output)
        {
            final RawChangeGCRequest data = envelope.getRequest();
            if((data.values.valueMask & (~((1 << 23) - 1))) != 0)
            {
                output.encodeLISTofINT32(data.pad);
            }
        }

        /**
         * Rebuilds the request from the stored length, gcid and values plus any pad list read now.
         * It must therefore run on the FieldSet1 that matched the sender's request. The result
         * shares the gcid and values objects with this field set.
         */
        public XRequestEnvelope<RawChangeGCRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
            XDecodeBuffer input)
        {
            final int pad[] = ((this.values.valueMask & (~((1 << 23) - 1))) != 0) ?
                input.decodeLISTofINT32(RawChangeGCRequest.getPadLength(this.length, this.values)) : null;

            final RawChangeGCRequest data = new RawChangeGCRequest(
                clientCache.index, sequenceNumber, this.gcid, this.values, pad);

            return new ChangeGCRequestEnvelope(data);
        }

        /**
         * Combines the opcode ordinal, length, gcid and values with multiplier 31. These are the
         * same fields that equals compares, so equal field sets hash alike.
         */
        @Override
        public int hashCode()
        {
            int result = getMajorOpCode().ordinal();
            result = 31 * result + this.length;
            result = 31 * result + this.gcid.hashCode();
            result = 31 * result + this.values.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o) return true;
            // The getClass comparison keeps a FieldSet1 from ever equalling a FieldSet2, even when
            // their gcids match.
            if(o == null || getClass() != o.getClass()) return false;

            FieldSet1 fieldSet1 = (FieldSet1)o;
            if(this.length != fieldSet1.length) return false;
            if(!this.gcid.equals(fieldSet1.gcid)) return false;
            if(!this.values.equals(fieldSet1.values)) return false;
            return true;
        }

        @Override
        public String toString()
        {
            return "ChangeGCRequestEnvelope.FieldSet1[gcid, values]";
        }
    }

    /**
     * Keeps only gcid, so that any later request on the same graphics context can omit it and send
     * the rest.
     */
    public static final class FieldSet2
        implements RequestFieldSet<RawChangeGCRequest>
    {
        private final RawGCONTEXT gcid;

        public FieldSet2(final XRequestEnvelope<RawChangeGCRequest> envelope)
        {
            final RawChangeGCRequest value = envelope.getRequest();
            this.gcid = value.gcid;
        }

        public OpCode getMajorOpCode()
        {
            return OpCode.CHANGE_GC;
        }

        public Enum getMinorOpCode()
        {
            return null;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public boolean isSynchronous()
        {
            return false;
        }

        /**
         * Same steps as the static encode minus the gcid, so its decoder must skip gcid as well.
         * The same caches are updated in the same order.
         */
        public void encode(final XRequestEnvelope<RawChangeGCRequest> envelope,
            final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
            XEncodeBuffer output)
        {
            // Length is still sent, because decode needs it to size the pad list.
            final int length = envelope.getSize() >> 2;
            output.encodeLength(length);
            final RawChangeGCRequest data = envelope.getRequest();
            if((data.values.valueMask & (~((1 << 23) - 1))) != 0)
            {
                output.writeLowOrderNBits(1, 1);
                output.encodeCARD32asInt(data.values.valueMask, clientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 32);
            }
            else
            {
                output.writeLowOrderNBits(0, 1);
                output.encodeCARD32asInt(data.values.valueMask, clientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 23);
            }
            if((data.values.valueMask & 1) != 0)
            {
                output.encodeENUMasInt(data.values.function, GCRop.class);
            }
            if((data.values.valueMask & 2) != 0)
            {
                output.encodeCARD32asInt(data.values.planeMask, clientCache.requestCache.getIntCache("RawChangeGCRequest.values.planeMask", 8), 32);
            }
            if((data.values.valueMask & 4) != 0)
            {
                output.encodeCARD32asInt(data.values.foreground, clientCache.requestCache.getIntCache("RawChangeGCRequest.values.foreground", 8), 32);
            }
            if((data.values.valueMask & 8) != 0)
            {
                output.encodeCARD32asInt(data.values.background, clientCache.requestCache.getIntCache("RawChangeGCRequest.values.background", 8), 32);
            }
            if((data.values.valueMask & 16) != 0)
            {
                output.encodeCARD16(data.values.lineWidth, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.lineWidth", 8), 16);
            }
            if((data.values.valueMask & 32) != 0)
            {
                output.encodeENUMasInt(data.values.lineStyle, LineStyle.class);
            }
            if((data.values.valueMask & 64) != 0)
            {
                output.encodeENUMasInt(data.values.capStyle, CapStyle.class);
            }
            if((data.values.valueMask & 128) != 0)
            {
                output.encodeENUMasInt(data.values.joinStyle, JoinStyle.class);
            }
            if((data.values.valueMask & 256) != 0)
            {
                output.encodeENUMasInt(data.values.fillStyle, FillStyle.class);
            }
            if((data.values.valueMask & 512) != 0)
            {
                output.encodeENUMasInt(data.values.fillRule, FillRule.class);
            }
            if((data.values.valueMask & 1024) != 0)
            {
                if((data.values.tile.xid & 0xE0000000) != 0)
                {
                    output.writeLowOrderNBits(1, 1);
                    output.encodeCARD32asInt(data.values.tile.xid, clientCache.requestCache.drawableCache, 32);
                }
                else
                {
                    output.writeLowOrderNBits(0, 1);
                    output.encodeCARD32asInt(data.values.tile.xid, clientCache.requestCache.drawableCache, 29);
                }
            }
            if((data.values.valueMask & 2048) != 0)
            {
                if((data.values.stipple.xid & 0xE0000000) != 0)
                {
                    output.writeLowOrderNBits(1, 1);
                    output.encodeCARD32asInt(data.values.stipple.xid, clientCache.requestCache.drawableCache, 32);
                }
                else
                {
                    output.writeLowOrderNBits(0, 1);
                    output.encodeCARD32asInt(data.values.stipple.xid, clientCache.requestCache.drawableCache, 29);
                }
            }
            if((data.values.valueMask & 4096) != 0)
            {
                output.encodeINT16asInt(data.values.tileStippleXOrigin, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.tileStippleXOrigin", 8), 16);
            }
            if((data.values.valueMask & 8192) != 0)
            {
                output.encodeINT16asInt(data.values.tileStippleYOrigin, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.tileStippleYOrigin", 8), 16);
            }
            if((data.values.valueMask & 16384) != 0)
            {
                output.encodeCARD32asInt(data.values.font.xid, clientCache.requestCache.commonCache.fontCache, 32);
            }
            if((data.values.valueMask & 32768) != 0)
            {
                output.encodeENUMasInt(data.values.subwindowMode, SubwindowMode.class);
            }
            if((data.values.valueMask & 65536) != 0)
            {
                output.encodeENUMasInt(data.values.graphicsExposures, XBoolean.class);
            }
            if((data.values.valueMask & 131072) != 0)
            {
                output.encodeINT16asInt(data.values.clipXOrigin, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.clipXOrigin", 8), 16);
            }
            if((data.values.valueMask & 262144) != 0)
            {
                output.encodeINT16asInt(data.values.clipYOrigin, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.clipYOrigin", 8), 16);
            }
            if((data.values.valueMask & 524288) != 0)
            {
                if((data.values.clipMask.xid & 0xE0000000) != 0)
                {
                    output.writeLowOrderNBits(1, 1);
                    output.encodeCARD32asInt(data.values.clipMask.xid, clientCache.requestCache.drawableCache, 32);
                }
                else
                {
                    output.writeLowOrderNBits(0, 1);
                    output.encodeCARD32asInt(data.values.clipMask.xid, clientCache.requestCache.drawableCache, 29);
                }
            }
            if((data.values.valueMask & 1048576) != 0)
            {
                output.encodeCARD16(data.values.dashOffset, clientCache.requestCache.getShortCache("RawChangeGCRequest.values.dashOffset", 8), 16);
            }
            if((data.values.valueMask & 2097152) != 0)
            {
                output.encodeCARD8asInt(data.values.dashes, clientCache.requestCache.getByteCache("RawChangeGCRequest.values.dashes", 8), 8);
            }
            if((data.values.valueMask & 4194304) != 0)
            {
                output.encodeENUMasInt(data.values.arcMode, ArcMode.class);
            }
            if((data.values.valueMask & (~((1 << 23) - 1))) != 0)
            {
                output.encodeLISTofINT32(data.pad);
            }
        }

        /**
         * Mirrors the static decode without reading gcid, which comes from this field set. Length
         * is read from the stream here, unlike FieldSet1, which stores it.
         */
        public XRequestEnvelope<RawChangeGCRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
            XDecodeBuffer input)
        {
            final int length = input.decodeLength();
            // Same mask flag and cache as the full decode, so cache state stays aligned whichever
            // path a request took.
            final int valueMask = input.readLowOrderNBits(1) == 1 ?
                input.decodeCARD32asInt(clientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 32) :
                input.decodeCARD32asInt(clientCache.requestCache.getIntCache("CreateGCBitmaskCache", 8), 23);
            final int function = (valueMask & 1) != 0 ? input.decodeENUMasInt(GCRop.class) : 0;
            final int planeMask = (valueMask & 2) != 0 ? input.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawChangeGCRequest.values.planeMask", 8), 32) : 0;
            final int foreground = (valueMask & 4) != 0 ? input.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawChangeGCRequest.values.foreground", 8), 32) : 0;
            final int background = (valueMask & 8) != 0 ? input.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawChangeGCRequest.values.background", 8), 32) : 0;
            final int lineWidth = (valueMask & 16) != 0 ? input.decodeCARD16(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.lineWidth", 8), 16) : 0;
            final int lineStyle = (valueMask & 32) != 0 ? input.decodeENUMasInt(LineStyle.class) : 0;
            final int capStyle = (valueMask & 64) != 0 ? input.decodeENUMasInt(CapStyle.class) : 0;
            final int joinStyle = (valueMask & 128) != 0 ? input.decodeENUMasInt(JoinStyle.class) : 0;
            final int fillStyle = (valueMask & 256) != 0 ? input.decodeENUMasInt(FillStyle.class) : 0;
            final int fillRule = (valueMask & 512) != 0 ? input.decodeENUMasInt(FillRule.class) : 0;
            // Pixmap IDs read their own width flag first, as in the full decode.
            final RawPIXMAP tile = (valueMask & 1024) != 0 ? new RawPIXMAP(input.readLowOrderNBits(1) == 1 ?
                input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) :
                input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29)) : null;
            final RawPIXMAP stipple = (valueMask & 2048) != 0 ? new RawPIXMAP(input.readLowOrderNBits(1) == 1 ?
                input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) :
                input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29)) : null;
            final int tileStippleXOrigin = (valueMask & 4096) != 0 ? input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.tileStippleXOrigin", 8), 16) : 0;
            final int tileStippleYOrigin = (valueMask & 8192) != 0 ? input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.tileStippleYOrigin", 8), 16) : 0;
            final RawFONT font = (valueMask & 16384) != 0 ? new RawFONT(input.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32)) : null;
            final int subwindowMode = (valueMask & 32768) != 0 ? input.decodeENUMasInt(SubwindowMode.class) : 0;
            final int graphicsExposures = (valueMask & 65536) != 0 ? input.decodeENUMasInt(XBoolean.class) : 0;
            final int clipXOrigin = (valueMask & 131072) != 0 ? input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.clipXOrigin", 8), 16) : 0;
            final int clipYOrigin = (valueMask & 262144) != 0 ? input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.clipYOrigin", 8), 16) : 0;
            final RawPIXMAP clipMask = (valueMask & 524288) != 0 ? new RawPIXMAP(input.readLowOrderNBits(1) == 1 ?
                input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) :
                input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29)) : null;
            final int dashOffset = (valueMask & 1048576) != 0 ? input.decodeCARD16(clientCache.requestCache.getShortCache("RawChangeGCRequest.values.dashOffset", 8), 16) : 0;
            final int dashes = (valueMask & 2097152) != 0 ? input.decodeCARD8asInt(clientCache.requestCache.getByteCache("RawChangeGCRequest.values.dashes", 8), 8) : 0;
            final int arcMode = (valueMask & 4194304) != 0 ? input.decodeENUMasInt(ArcMode.class) : 0;
            final RawGC_ATTRIBUTES values = new RawGC_ATTRIBUTES(
                valueMask, function, planeMask, foreground, background, lineWidth, lineStyle, capStyle,
                joinStyle, fillStyle, fillRule, tile, stipple, tileStippleXOrigin, tileStippleYOrigin,
                font, subwindowMode, graphicsExposures, clipXOrigin, clipYOrigin, clipMask, dashOffset,
                dashes, arcMode);
            // Pad list as in the full decode: read only for high mask bits and sized from the
            // decoded length.
            final int pad[] = (values.valueMask & (~((1 << 23) - 1))) != 0 ?
                input.decodeLISTofINT32(RawChangeGCRequest.getPadLength(length, values)) : null;

            final RawChangeGCRequest data = new RawChangeGCRequest(
                clientCache.index, sequenceNumber, this.gcid, values, pad);

            return new ChangeGCRequestEnvelope(data);
        }

        /**
         * Hash uses only the opcode ordinal and gcid, matching the single field equals compares.
         */
        @Override
        public int hashCode()
        {
            int result = getMajorOpCode().ordinal();
            result = 31 * result + this.gcid.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;

            FieldSet2 fieldSet2 = (FieldSet2)o;
            if(!this.gcid.equals(fieldSet2.gcid)) return false;
            return true;
        }

        @Override
        public String toString()
        {
            return "ChangeGCRequestEnvelope.FieldSet2[gcid]";
        }
    }
}
