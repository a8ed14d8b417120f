/*
 * Carries a GetWindowAttributes reply between three forms: the raw X wire body, a compressed
 * stream, and a RawGetWindowAttributesReply held by the envelope. readBody and writeBody move the
 * 36-byte body to and from an XByteBuffer field by field. decode and encode send the same fields
 * through an XDecodeBuffer or XEncodeBuffer, using enum classes and per-client caches. The static
 * factory lets generic reply code reach these methods through the GET_WINDOW_ATTRIBUTES opcode,
 * and the instance overrides forward to the static forms with the wrapped response. Each
 * read/write pair must keep the same field order, widths and caches, because one side reads
 * exactly what the other wrote.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetWindowAttributesReply;
import com.meldavex.rx.xserver.dix.structures.WindowMappedState;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetWindowAttributesReplyEnvelope extends XReplyEnvelope<RawGetWindowAttributesReply> {

    /**
     * Reply-handling code reaches this class through the factory, and every factory method only
     * forwards to a static member below, so any layout change belongs in those static methods.
     */
    public static final IReplyFactory<RawGetWindowAttributesReply> factory = new IReplyFactory<RawGetWindowAttributesReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_WINDOW_ATTRIBUTES;
        }

        @Override
        public Enum getMinorOpCode() {
            // No minor opcode is reported for this reply type.
            return null;
        }

        @Override
        public GetWindowAttributesReplyEnvelope create(
                int serverIndex,
                RawGetWindowAttributesReply reply) {
            return new GetWindowAttributesReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GetWindowAttributesReplyEnvelope readBody(    
                int serverIndex,
                int clientIndex,
                byte detail,
                long sequenceNumber,
                int length,
                XByteBuffer buffer) {
            // The length argument is dropped because the static readBody reads a fixed set of
            // fields by position and never needs the declared length.
            return GetWindowAttributesReplyEnvelope.readBody(
                    serverIndex,
                    clientIndex,
                    detail,
                    sequenceNumber,
                    buffer);
        }

        @Override
        public GetWindowAttributesReplyEnvelope decode(
                int serverIndex,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return GetWindowAttributesReplyEnvelope.decode(
                    serverIndex,
                    requestCache,
                    clientCache,
                    buffer);
        }

    };

    /**
     * Common method that creates a fully filled RawGetWindowAttributesReply
     * @return new instance of GetWindowAttributesReplyEnvelope
     */
    public static GetWindowAttributesReplyEnvelope create (
            int serverIndex,
            int clientIndex,
            long sequenceNumber,
            byte backingStore,
            int visual,
            int windowClass,
            byte bitGravity,
            byte winGravity,
            int backingBitPlanes,
            int backingPixel,
            int saveUnder,
            int colormapInstalled,
            int windowMappedState,
            int overrideRedirect,
            int colormapID,
            int allEventMask,
            int yourEventMask,
            int doNotPropagateMask) {

        // Unlike decode, the caller supplies clientIndex and sequenceNumber directly instead of
        // taking them from the forwarder caches.
        RawGetWindowAttributesReply reply = new
                RawGetWindowAttributesReply(
                        clientIndex,
                        sequenceNumber,
                        backingStore,
                        visual,
                        windowClass,
                        bitGravity,
                        winGravity,
                        backingBitPlanes,
                        backingPixel,
                        saveUnder,
                        colormapInstalled,
                        windowMappedState,
                        overrideRedirect,
                        colormapID,
                        allEventMask,
                        yourEventMask,
                        doNotPropagateMask);
        GetWindowAttributesReplyEnvelope envelope = new
                GetWindowAttributesReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    public static GetWindowAttributesReplyEnvelope readBody(
            int serverIndex,
            int clientIndex,
            byte detail,
            long sequenceNumber,
            XByteBuffer buffer) {
        // the backing store arrives in the reply header's detail byte
        byte backingStore = detail;
        // Reads must follow the body's wire order and widths exactly: 4+2+1+1+4+4+1+1+1+1+4+4+4+2
        // gives 34 bytes, and the 2 pad bytes make the 36 that the instance writeBody reserves.
        int visual = buffer.getCARD32asInt();
        int windowClass = buffer.getCARD16();
        byte bitGravity = buffer.getINT8();
        byte winGravity = buffer.getINT8();
        int backingBitPlanes = buffer.getCARD32asInt();
        int backingPixel = buffer.getCARD32asInt();
        int saveUnder = buffer.getCARD8asInt();
        int colormapInstalled = buffer.getCARD8asInt();
        int windowMappedState = buffer.getINT8asInt();
        int overrideRedirect = buffer.getCARD8asInt();
        int colormapID = buffer.getCARD32asInt();
        int allEventMask = buffer.getCARD32asInt();
        int yourEventMask = buffer.getCARD32asInt();
        int doNotPropagateMask = buffer.getCARD16();
        // Consumes the trailing padding so the buffer ends at the next message instead of two
        // bytes short.
        buffer.skipPAD8(2);

        RawGetWindowAttributesReply reply = new
                RawGetWindowAttributesReply(
                        clientIndex,
                        sequenceNumber,
                        backingStore,
                        visual,
                        windowClass,
                        bitGravity,
                        winGravity,
                        backingBitPlanes,
                        backingPixel,
                        saveUnder,
                        colormapInstalled,
                        windowMappedState,
                        overrideRedirect,
                        colormapID,
                        allEventMask,
                        yourEventMask,
                        doNotPropagateMask);
        GetWindowAttributesReplyEnvelope envelope = new
                GetWindowAttributesReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    public static void writeBody(RawGetWindowAttributesReply response, XByteBuffer buffer) {
        // backingStore is not part of the body; it goes in the header's detail byte
        buffer.putCARD32asInt(response.visual);
        buffer.putCARD16(response.windowClass);
        buffer.putINT8(response.bitGravity);
        buffer.putINT8(response.winGravity);
        buffer.putCARD32asInt(response.backingBitPlanes);
        buffer.putCARD32asInt(response.backingPixel);
        buffer.putCARD8asInt(response.saveUnder);
        buffer.putCARD8asInt(response.colormapInstalled);
        buffer.putINT8asInt(response.windowMappedState);
        buffer.putCARD8asInt(response.overrideRedirect);
        buffer.putCARD32asInt(response.colormapID);
        buffer.putCARD32asInt(response.allEventMask);
        buffer.putCARD32asInt(response.yourEventMask);
        buffer.putCARD16(response.doNotPropagateMask);
        // The 2 pad bytes bring the body to 36, which matches out.need(36) in the instance
        // writeBody.
        buffer.putPAD8(2);
    }

    /**
     * Rebuilds the reply from the compressed stream in the same order that encode wrote it. The
     * client index comes from clientCache and the sequence number from requestCache, so encode
     * never sends them.
     */
    public static GetWindowAttributesReplyEnvelope decode(
            int serverIndex,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        // backingStore is decoded here because the compressed stream has no header detail byte to
        // carry it, unlike readBody.
        byte backingStore = buffer.decodeENUMasByte(BackingStoreHint.class);
        // The visual and colormap IDs use the shared caches in commonCache, while the other 32-bit
        // fields use caches named for this reply.
        int visual = buffer.decodeCARD32asInt(
                clientCache.responseCache.commonCache.visualCache, 32);
        int windowClass = buffer.decodeENUMasInt(WindowClass.class);
        byte bitGravity = buffer.decodeENUMasByte(Gravity.class);
        byte winGravity = buffer.decodeENUMasByte(Gravity.class);
        // The string key selects the cache and must be spelled identically in encode; otherwise
        // the two sides would consult different caches and decode wrong values.
        int backingBitPlanes = buffer.decodeCARD32asInt(
                clientCache.responseCache.getIntCache("RawGetWindowAttributesReply.backingBitPlanes", 8), 32);
        int backingPixel = buffer.decodeCARD32asInt(
                clientCache.responseCache.getIntCache("RawGetWindowAttributesReply.backingPixel", 8), 32);
        int saveUnder = buffer.decodeENUMasInt(XBoolean.class);
        int colormapInstalled = buffer.decodeENUMasInt(XBoolean.class);
        int windowMappedState = buffer.decodeENUMasInt(WindowMappedState.class);
        int overrideRedirect = buffer.decodeENUMasInt(XBoolean.class);
        int colormapID = buffer.decodeCARD32asInt(
                clientCache.responseCache.commonCache.colormapCache, 32);
        int allEventMask = buffer.decodeCARD32asInt(
                clientCache.responseCache.getIntCache("RawGetWindowAttributesReply.allEventMask", 8), 32);
        int yourEventMask = buffer.decodeCARD32asInt(
                clientCache.responseCache.getIntCache("RawGetWindowAttributesReply.yourEventMask", 8), 32);
        // The 16-bit mask uses a short cache and a width of 16, which fits its CARD16 wire width.
        int doNotPropagateMask = buffer.decodeCARD16(
                clientCache.responseCache.getShortCache("RawGetWindowAttributesReply.doNotPropagateMask", 8), 16);

        RawGetWindowAttributesReply reply = new
                RawGetWindowAttributesReply(
                        clientCache.index,
                        requestCache.sequenceNumber,
                        backingStore,
                        visual,
                        windowClass,
                        bitGravity,
                        winGravity,
                        backingBitPlanes,
                        backingPixel,
                        saveUnder,
                        colormapInstalled,
                        windowMappedState,
                        overrideRedirect,
                        colormapID,
                        allEventMask,
                        yourEventMask,
                        doNotPropagateMask);
        GetWindowAttributesReplyEnvelope envelope = new
                GetWindowAttributesReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    /**
     * Mirror of decode. Every call here needs a counterpart at the same position in decode, with
     * the same enum class, cache and bit width, because decode reads fields purely by position.
     */
    public static void encode(RawGetWindowAttributesReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // backingStore goes first, matching decode's first read.
        buffer.encodeENUMasByte(response.backingStore, BackingStoreHint.class);
        buffer.encodeCARD32asInt(response.visual,
                clientCache.responseCache.commonCache.visualCache, 32);
        buffer.encodeENUMasInt(response.windowClass, WindowClass.class);
        buffer.encodeENUMasByte(response.bitGravity, Gravity.class);
        buffer.encodeENUMasByte(response.winGravity, Gravity.class);
        buffer.encodeCARD32asInt(response.backingBitPlanes,
                clientCache.responseCache.getIntCache("RawGetWindowAttributesReply.backingBitPlanes", 8), 32);
        buffer.encodeCARD32asInt(response.backingPixel,
                clientCache.responseCache.getIntCache("RawGetWindowAttributesReply.backingPixel", 8), 32);
        buffer.encodeENUMasInt(response.saveUnder, XBoolean.class);
        buffer.encodeENUMasInt(response.colormapInstalled, XBoolean.class);
        buffer.encodeENUMasInt(response.windowMappedState, WindowMappedState.class);
        buffer.encodeENUMasInt(response.overrideRedirect, XBoolean.class);
        buffer.encodeCARD32asInt(response.colormapID,
                clientCache.responseCache.commonCache.colormapCache, 32);
        buffer.encodeCARD32asInt(response.allEventMask,
                clientCache.responseCache.getIntCache("RawGetWindowAttributesReply.allEventMask", 8), 32);
        buffer.encodeCARD32asInt(response.yourEventMask,
                clientCache.responseCache.getIntCache("RawGetWindowAttributesReply.yourEventMask", 8), 32);
        buffer.encodeCARD16(response.doNotPropagateMask,
                clientCache.responseCache.getShortCache("RawGetWindowAttributesReply.doNotPropagateMask", 8), 16);
    }

    /**
     * Stores the reply and the server index through the superclass; the static create, readBody
     * and decode all end here.
     */
    public GetWindowAttributesReplyEnvelope(RawGetWindowAttributesReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 44 bytes in total: the 36-byte body from writeBody plus 8 bytes outside the body for the
        // reply header.
        return 44;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 36 body bytes that the static writeBody fills.
        XByteBuffer buffer = out.need(36);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Delegates using the response field held by the superclass.
        encode(response, requestCache, clientCache, buffer);
    }

}
