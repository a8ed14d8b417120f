/*
 * Converts the X ChangeWindowAttributes request between three forms: the plain byte layout used on
 * an X connection, a compact cache-based encoding for the forwarder link, and a replay copy whose
 * resource ids are remapped. Every path walks the value mask in the same fixed order, from bit 0x1
 * (background pixmap) to bit 0x4000 (cursor), and handles one 32-bit value per set bit. Cleared
 * bits leave numeric fields at 0 and resource fields null. Mask bits above 0x7fff switch on a
 * trailing list of INT32 values held in the pad array. The static factory routes each stage to the
 * matching static method, and the instance methods delegate to the static ones with the wrapped
 * request.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeWindowAttributesRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one RawChangeWindowAttributesRequest, which getSize, writeBody and encode read through the
 * request field passed to the superclass.
 */
public final class ChangeWindowAttributesRequestEnvelope extends XRequestEnvelope<RawChangeWindowAttributesRequest> {
    /**
     * Stateless factory that reports how this request is classified and hands parsing, compact
     * decoding and replay translation to the static methods of this class.
     */
    public static final IRequestFactory<RawChangeWindowAttributesRequest> factory = new IRequestFactory<RawChangeWindowAttributesRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.CHANGE_WINDOW_ATTRIBUTES;
        }

        @Override
        public Enum getMinorOpCode() {
            // ChangeWindowAttributes is a core request with no minor opcode, so null is returned
            // rather than an enum constant.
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
        public ChangeWindowAttributesRequestEnvelope create(RawChangeWindowAttributesRequest request) {
            return new ChangeWindowAttributesRequestEnvelope(request);
        }

        @Override
        public ChangeWindowAttributesRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return ChangeWindowAttributesRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public ChangeWindowAttributesRequestEnvelope decode(long sequenceNumber,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return ChangeWindowAttributesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Builds a new request for replay: every resource id is passed through the translator,
        // while pixels, gravities, flags and masks are copied unchanged.
        @Override
        public RawChangeWindowAttributesRequest translate(RawChangeWindowAttributesRequest request, ITranslator translator) {
            // The window id is translated unconditionally because, unlike the attributes, it is
            // always present in the request.
            int xid = translator.translateXID(request.wid.xid);
            RawWINDOW wid = new RawWINDOW(xid);
            RawDRAWABLE backgroundPixmap;
            // Optional ids are translated only when their mask bit is set; a cleared bit leaves
            // the field null, so its xid must not be read.
            if ((request.attributes.valueMask & 1) != 0) {
                int backgroundPixmapXid = translator.translateXID(request.attributes.backgroundPixmap.xid);
                backgroundPixmap = new RawDRAWABLE(backgroundPixmapXid);
            } else {
                backgroundPixmap = null;
            }
            RawDRAWABLE borderPixmap;
            if ((request.attributes.valueMask & 4) != 0) {
                int borderPixmapXid = translator.translateXID(request.attributes.borderPixmap.xid);
                borderPixmap = new RawDRAWABLE(borderPixmapXid);
            } else {
                borderPixmap = null;
            }
            RawCOLORMAP colormapID;
            if ((request.attributes.valueMask & 0x2000) != 0) {
                int colormapXid = translator.translateXID(request.attributes.colormapID.xid);
                colormapID = new RawCOLORMAP(colormapXid);
            } else {
                colormapID = null;
            }
            RawCURSOR cursor;
            if ((request.attributes.valueMask & 0x4000) != 0) {
                int cursorXid = translator.translateXID(request.attributes.cursor.xid);
                cursor = new RawCURSOR(cursorXid);
            } else {
                cursor = null;
            }

            // The original value mask is kept, so the rebuilt attributes have exactly the same
            // present fields and therefore the same size from getSize.
            RawWINDOW_ATTRIBUTES attributes = new RawWINDOW_ATTRIBUTES(request.attributes.valueMask,
                                                                       backgroundPixmap,
                                                                       request.attributes.backgroundPixel,
                                                                       borderPixmap,
                                                                       request.attributes.borderPixel,
                                                                       request.attributes.bitGravity,
                                                                       request.attributes.winGravity,
                                                                       request.attributes.backingStore,
                                                                       request.attributes.backingPlanes,
                                                                       request.attributes.backingPixel,
                                                                       request.attributes.overrideRedirect,
                                                                       request.attributes.saveUnder,
                                                                       request.attributes.eventMask,
                                                                       request.attributes.doNotPropagateMask,
                                                                       colormapID,
                                                                       cursor);

            // Client index and sequence number come from the translator rather than from the
            // recorded request, and the pad array reference is handed on as it stands.
            return new RawChangeWindowAttributesRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                                                        wid, attributes, request.pad);
        }
    };

    /**
     * Returns the full request size in bytes, header included: 12 for the 4-byte header, window id
     * and value mask, plus 4 for each set bit among the 15 known attribute bits. For example, mask
     * 0x0803 (background pixmap, background pixel, event mask) gives 12 + 3 * 4 = 24 bytes, which
     * encode turns into a length of 6 words.
     */
    public static int getSize(RawChangeWindowAttributesRequest request) {
        int size = 12;
        if ((request.attributes.valueMask & 1) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 2) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 4) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 8) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x10) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x20) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x40) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x80) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x100) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x200) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x400) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x800) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x1000) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x2000) != 0) {
            size += 4;
        }
        if ((request.attributes.valueMask & 0x4000) != 0) {
            size += 4;
        }
        // mask bits beyond the known attributes carry extra values in the pad
        if ((request.attributes.valueMask & ~0x7fff) != 0) {
            // Here pad must be non-null; readBody and decode fill it only when these high bits are
            // set and leave it null otherwise.
            size += 4 * request.pad.length;
        }
        return size;
    }

    /**
     * Builds an envelope from separate parts instead of a ready raw request; pad is read by
     * getSize, writeBody and encode only when the mask has bits above 0x7fff.
     */
    public static ChangeWindowAttributesRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid, RawWINDOW_ATTRIBUTES attributes, int[] pad) {
        RawChangeWindowAttributesRequest request = new RawChangeWindowAttributesRequest(clientIndex,
                                                                                        sequenceNumber, wid, attributes, pad);
        return new ChangeWindowAttributesRequestEnvelope(request);
    }

    /**
     * Parses the body that follows the 4-byte header from the X byte stream. The window id and
     * value mask come first, then one CARD32 for each set mask bit in ascending bit order; the
     * reads must stay in this order or every later field is taken from the wrong position.
     */
    public static ChangeWindowAttributesRequestEnvelope readBody(int clientIndex,
            long sequenceNumber,
            int length,
            XByteBuffer buffer) throws ErrorException {
        int xid = buffer.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(xid);
        // The mask is read before any value because it alone decides how many CARD32 values
        // follow; for example, mask 0x6000 means exactly two more, the colormap and then the
        // cursor.
        int valueMask = buffer.getCARD32asInt();
        RawDRAWABLE backgroundPixmap;
        if ((valueMask & 1) != 0) {
            int backgroundPixmapXid = buffer.getCARD32asInt();
            backgroundPixmap = new RawDRAWABLE(backgroundPixmapXid);
        } else {
            backgroundPixmap = null;
        }
        // Absent plain values become 0, so a 0 field on its own is ambiguous; only the mask bit
        // tells whether the client actually sent it.
        int backgroundPixel = ((valueMask & 2) != 0 ? buffer.getCARD32asInt() : 0);
        RawDRAWABLE borderPixmap;
        if ((valueMask & 4) != 0) {
            int borderPixmapXid = buffer.getCARD32asInt();
            borderPixmap = new RawDRAWABLE(borderPixmapXid);
        } else {
            borderPixmap = null;
        }
        int borderPixel = ((valueMask & 8) != 0 ? buffer.getCARD32asInt() : 0);
        int bitGravity = ((valueMask & 0x10) != 0 ? buffer.getCARD32asInt() : 0);
        int winGravity = ((valueMask & 0x20) != 0 ? buffer.getCARD32asInt() : 0);
        int backingStore = ((valueMask & 0x40) != 0 ? buffer.getCARD32asInt() : 0);
        int backingPlanes = ((valueMask & 0x80) != 0 ? buffer.getCARD32asInt() : 0);
        int backingPixel = ((valueMask & 0x100) != 0 ? buffer.getCARD32asInt() : 0);
        int overrideRedirect = ((valueMask & 0x200) != 0 ? buffer.getCARD32asInt() : 0);
        int saveUnder = ((valueMask & 0x400) != 0 ? buffer.getCARD32asInt() : 0);
        int eventMask = ((valueMask & 0x800) != 0 ? buffer.getCARD32asInt() : 0);
        int doNotPropagateMask = ((valueMask & 0x1000) != 0 ? buffer.getCARD32asInt() : 0);
        RawCOLORMAP colormapID;
        if ((valueMask & 0x2000) != 0) {
            int colormapXid = buffer.getCARD32asInt();
            colormapID = new RawCOLORMAP(colormapXid);
        } else {
            colormapID = null;
        }
        RawCURSOR cursor;
        if ((valueMask & 0x4000) != 0) {
            int cursorXid = buffer.getCARD32asInt();
            cursor = new RawCURSOR(cursorXid);
        } else {
            cursor = null;
        }

        RawWINDOW_ATTRIBUTES attributes = new RawWINDOW_ATTRIBUTES(valueMask,
                                                                   backgroundPixmap,
                                                                   backgroundPixel,
                                                                   borderPixmap,
                                                                   borderPixel,
                                                                   bitGravity,
                                                                   winGravity,
                                                                   backingStore,
                                                                   backingPlanes,
                                                                   backingPixel,
                                                                   overrideRedirect,
                                                                   saveUnder,
                                                                   eventMask,
                                                                   doNotPropagateMask,
                                                                   colormapID,
                                                                   cursor);

        int[] pad;

        // Extra values after the 15 known attributes are read as raw INT32s; their count comes
        // from getPadLength using the request length and the already built attributes, so the
        // attributes must exist before this step.
        if ((attributes.valueMask & ~0x7fff) != 0) {
            pad = new int[RawChangeWindowAttributesRequest.getPadLength(length, attributes)];
            buffer.getLISTofINT32(pad);
        } else {
            pad = null;
        }
        RawChangeWindowAttributesRequest request = new RawChangeWindowAttributesRequest(clientIndex,
                                                                                        sequenceNumber, wid, attributes, pad);
        return new ChangeWindowAttributesRequestEnvelope(request);
    }

    /**
     * Writes the body after the header in the exact order readBody reads it: window id, mask, then
     * one CARD32 per set bit. Each set resource bit (pixmaps, colormap, cursor) needs a non-null
     * field, since its xid is read unconditionally.
     */
    public static void writeBody(RawChangeWindowAttributesRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.wid.xid);
        buffer.putCARD32asInt(request.attributes.valueMask);

        if ((request.attributes.valueMask & 1) != 0) {
            buffer.putCARD32asInt(request.attributes.backgroundPixmap.xid);
        }
        if ((request.attributes.valueMask & 2) != 0) {
            buffer.putCARD32asInt(request.attributes.backgroundPixel);
        }
        if ((request.attributes.valueMask & 4) != 0) {
            buffer.putCARD32asInt(request.attributes.borderPixmap.xid);
        }
        if ((request.attributes.valueMask & 8) != 0) {
            buffer.putCARD32asInt(request.attributes.borderPixel);
        }
        if ((request.attributes.valueMask & 0x10) != 0) {
            buffer.putCARD32asInt(request.attributes.bitGravity);
        }
        if ((request.attributes.valueMask & 0x20) != 0) {
            buffer.putCARD32asInt(request.attributes.winGravity);
        }
        if ((request.attributes.valueMask & 0x40) != 0) {
            buffer.putCARD32asInt(request.attributes.backingStore);
        }
        if ((request.attributes.valueMask & 0x80) != 0) {
            buffer.putCARD32asInt(request.attributes.backingPlanes);
        }
        if ((request.attributes.valueMask & 0x100) != 0) {
            buffer.putCARD32asInt(request.attributes.backingPixel);
        }
        if ((request.attributes.valueMask & 0x200) != 0) {
            buffer.putCARD32asInt(request.attributes.overrideRedirect);
        }
        if ((request.attributes.valueMask & 0x400) != 0) {
            buffer.putCARD32asInt(request.attributes.saveUnder);
        }
        if ((request.attributes.valueMask & 0x800) != 0) {
            buffer.putCARD32asInt(request.attributes.eventMask);
        }
        if ((request.attributes.valueMask & 0x1000) != 0) {
            buffer.putCARD32asInt(request.attributes.doNotPropagateMask);
        }
        if ((request.attributes.valueMask & 0x2000) != 0) {
            buffer.putCARD32asInt(request.attributes.colormapID.xid);
        }
        if ((request.attributes.valueMask & 0x4000) != 0) {
            buffer.putCARD32asInt(request.attributes.cursor.xid);
        }

        // Trailing values are written only for high mask bits, matching the 4 * pad.length that
        // getSize adds in the same case.
        if ((request.attributes.valueMask & ~0x7fff) != 0) {
            buffer.putLISTofINT32(request.pad);
        }
    }

    /**
     * Rebuilds a request from the compact forwarder stream written by encode. It must read the
     * same fields, flag bits and caches in the same order as encode writes them, because the bit
     * stream has no field markers and a mismatch would misread every later value.
     */
    public static ChangeWindowAttributesRequestEnvelope decode(long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        // The length is read first even though the known fields do not need it; it is used only to
        // size the pad list near the end.
        int length = buffer.decodeLength();
        int xid;
        // A one-bit flag precedes each resource id: 1 means the full 32-bit form follows, 0 means
        // the 29-bit form, as chosen by encode from the id's top three bits.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW wid = new RawWINDOW(xid);
        // The mask is decoded without a cache and then decides which of the following fields are
        // present in the stream.
        int valueMask = buffer.decodeCARD32asInt();
        RawDRAWABLE backgroundPixmap;
        if ((valueMask & 1) != 0) {
            int backgroundPixmapXid;
            if (buffer.readLowOrderNBits(1) == 1) {
                backgroundPixmapXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
            } else {
                backgroundPixmapXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
            }
            backgroundPixmap = new RawDRAWABLE(backgroundPixmapXid);
        } else {
            backgroundPixmap = null;
        }
        // Background, border and backing pixels all share pixelCache, and event mask and
        // do-not-propagate mask share eventMaskCache, so the order of these fields matters on both
        // sides.
        int backgroundPixel = (
                                  (valueMask & 2) != 0 ?
                                  buffer.decodeCARD32asInt(clientCache.requestCache.pixelCache, 32) :
                                  0);
        RawDRAWABLE borderPixmap;
        if ((valueMask & 4) != 0) {
            int borderPixmapXid;
            if (buffer.readLowOrderNBits(1) == 1) {
                borderPixmapXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
            } else {
                borderPixmapXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
            }
            borderPixmap = new RawDRAWABLE(borderPixmapXid);
        } else {
            borderPixmap = null;
        }
        int borderPixel = (
                              (valueMask & 8) != 0 ?
                              buffer.decodeCARD32asInt(clientCache.requestCache.pixelCache, 32) :
                              0);
        // Gravities, backing store and the two booleans are decoded as values of the named enum
        // class instead of through a cache, matching encodeENUMasInt on the writing side.
        int bitGravity = ((valueMask & 0x10) != 0 ? buffer.decodeENUMasInt(Gravity.class) : 0);
        int winGravity = ((valueMask & 0x20) != 0 ? buffer.decodeENUMasInt(Gravity.class) : 0);
        int backingStore = ((valueMask & 0x40) != 0 ? buffer.decodeENUMasInt(BackingStoreHint.class) : 0);
        int backingPlanes = (
                                (valueMask & 0x80) != 0 ?
                                buffer.decodeCARD32asInt(clientCache.requestCache.planeMaskCache, 32) :
                                0);
        int backingPixel = (
                               (valueMask & 0x100) != 0 ?
                               buffer.decodeCARD32asInt(clientCache.requestCache.pixelCache, 32) :
                               0);
        int overrideRedirect = ((valueMask & 0x200) != 0 ? buffer.decodeENUMasInt(XBoolean.class) : 0);
        int saveUnder = ((valueMask & 0x400) != 0 ? buffer.decodeENUMasInt(XBoolean.class) : 0);
        int eventMask = (
                            (valueMask & 0x800) != 0 ?
                            buffer.decodeCARD32asInt(clientCache.requestCache.eventMaskCache, 32) :
                            0);
        int doNotPropagateMask = (
                                     (valueMask & 0x1000) != 0 ?
                                     buffer.decodeCARD32asInt(clientCache.requestCache.eventMaskCache, 32) :
                                     0);
        RawCOLORMAP colormapID;
        if ((valueMask & 0x2000) != 0) {
            int colormapXid;
            if (buffer.readLowOrderNBits(1) == 1) {
                colormapXid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
            } else {
                colormapXid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
            }
            colormapID = new RawCOLORMAP(colormapXid);
        } else {
            colormapID = null;
        }
        RawCURSOR cursor;
        if ((valueMask & 0x4000) != 0) {
            int cursorXid;
            if (buffer.readLowOrderNBits(1) == 1) {
                cursorXid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
            } else {
                cursorXid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
            }
            cursor = new RawCURSOR(cursorXid);
        } else {
            cursor = null;
        }

        RawWINDOW_ATTRIBUTES attributes = new RawWINDOW_ATTRIBUTES(valueMask,
                                                                   backgroundPixmap,
                                                                   backgroundPixel,
                                                                   borderPixmap,
                                                                   borderPixel,
                                                                   bitGravity,
                                                                   winGravity,
                                                                   backingStore,
                                                                   backingPlanes,
                                                                   backingPixel,
                                                                   overrideRedirect,
                                                                   saveUnder,
                                                                   eventMask,
                                                                   doNotPropagateMask,
                                                                   colormapID,
                                                                   cursor);

        int[] pad;
        // The pad count comes from getPadLength with the length decoded at the start, just as
        // readBody does for the byte stream.
        if ((attributes.valueMask & ~0x7fff) != 0) {
            pad = buffer.decodeLISTofINT32(RawChangeWindowAttributesRequest.getPadLength(length, attributes));
        } else {
            pad = null;
        }
        // The client index is taken from the forwarder client state, since the compact stream does
        // not carry one.
        RawChangeWindowAttributesRequest request = new RawChangeWindowAttributesRequest(clientCache.index, sequenceNumber, wid, attributes, pad);
        return new ChangeWindowAttributesRequestEnvelope(request);
    }

    /**
     * Writes the request to the forwarder stream in compact form: the length in 4-byte words, then
     * each present field, using per-type caches for ids, pixels, plane masks and event masks and
     * enum encoding for gravity, backing store and boolean values.
     */
    public static void encode(RawChangeWindowAttributesRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // getSize is always 12 plus multiples of 4, so the shift yields whole words; for example,
        // 24 bytes become a length of 6.
        int length = getSize(request) >> 2;
        buffer.encodeLength(length);
        // a leading flag bit tells whether the id needs all 32 bits or fits in 29
        if ((request.wid.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }
        // The mask goes out uncached, and the optional fields below follow in ascending bit order,
        // the order decode expects.
        buffer.encodeCARD32asInt(request.attributes.valueMask);

        if ((request.attributes.valueMask & 1) != 0) {
            // Both pixmap ids go through drawableCache, the same cache decode reads them from,
            // with the same 29- or 32-bit flag choice as the window id.
            if ((request.attributes.backgroundPixmap.xid & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.attributes.backgroundPixmap.xid, clientCache.requestCache.drawableCache, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.attributes.backgroundPixmap.xid, clientCache.requestCache.drawableCache, 29);
            }
        }
        if ((request.attributes.valueMask & 2) != 0) {
            buffer.encodeCARD32asInt(request.attributes.backgroundPixel, clientCache.requestCache.pixelCache, 32);
        }
        if ((request.attributes.valueMask & 4) != 0) {
            if ((request.attributes.borderPixmap.xid & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.attributes.borderPixmap.xid, clientCache.requestCache.drawableCache, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.attributes.borderPixmap.xid, clientCache.requestCache.drawableCache, 29);
            }
        }
        if ((request.attributes.valueMask & 8) != 0) {
            buffer.encodeCARD32asInt(request.attributes.borderPixel, clientCache.requestCache.pixelCache, 32);
        }
        // Gravity, backing store, override redirect and save under are written as values of the
        // given enum class rather than through a cache.
        if ((request.attributes.valueMask & 0x10) != 0) {
            buffer.encodeENUMasInt(request.attributes.bitGravity, Gravity.class);
        }
        if ((request.attributes.valueMask & 0x20) != 0) {
            buffer.encodeENUMasInt(request.attributes.winGravity, Gravity.class);
        }
        if ((request.attributes.valueMask & 0x40) != 0) {
            buffer.encodeENUMasInt(request.attributes.backingStore, BackingStoreHint.class);
        }
        if ((request.attributes.valueMask & 0x80) != 0) {
            buffer.encodeCARD32asInt(request.attributes.backingPlanes, clientCache.requestCache.planeMaskCache, 32);
        }
        if ((request.attributes.valueMask & 0x100) != 0) {
            buffer.encodeCARD32asInt(request.attributes.backingPixel, clientCache.requestCache.pixelCache, 32);
        }
        if ((request.attributes.valueMask & 0x200) != 0) {
            buffer.encodeENUMasInt(request.attributes.overrideRedirect, XBoolean.class);
        }
        if ((request.attributes.valueMask & 0x400) != 0) {
            buffer.encodeENUMasInt(request.attributes.saveUnder, XBoolean.class);
        }
        if ((request.attributes.valueMask & 0x800) != 0) {
            buffer.encodeCARD32asInt(request.attributes.eventMask, clientCache.requestCache.eventMaskCache, 32);
        }
        if ((request.attributes.valueMask & 0x1000) != 0) {
            buffer.encodeCARD32asInt(request.attributes.doNotPropagateMask, clientCache.requestCache.eventMaskCache, 32);
        }
        if ((request.attributes.valueMask & 0x2000) != 0) {
            if ((request.attributes.colormapID.xid & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.attributes.colormapID.xid, clientCache.requestCache.colormapCache, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.attributes.colormapID.xid, clientCache.requestCache.colormapCache, 29);
            }
        }
        if ((request.attributes.valueMask & 0x4000) != 0) {
            if ((request.attributes.cursor.xid & 0xE0000000) != 0) {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.attributes.cursor.xid, clientCache.requestCache.cursorCache, 32);
            } else {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.attributes.cursor.xid, clientCache.requestCache.cursorCache, 29);
            }
        }

        // Pad values go last, uncached, and only when the mask has bits above 0x7fff; decode then
        // reads as many as getPadLength computes from the encoded length.
        if ((request.attributes.valueMask & ~0x7fff) != 0) {
            buffer.encodeLISTofINT32(request.pad);
        }
    }

    /**
     * Wraps an existing request; both the factory's create and the static create end here.
     */
    public ChangeWindowAttributesRequestEnvelope(RawChangeWindowAttributesRequest request) {
        super(request);
    }

    /**
     * Reports the full request size including the 4-byte header, taken from the static size
     * calculation over the wrapped request.
     */
    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // default header is 4 bytes, so -4.
        int size = getSize(request) - 4;
        // Asks the output for a buffer with room for the body, which the static writeBody then
        // fills starting from the window id.
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    /**
     * Delegates to the static encode with the wrapped request, passing both caches through as
     * given.
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
