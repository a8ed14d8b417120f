/*
 * Converts an XInput2 WarpPointer request between its 32-byte wire body, a cache-driven compressed
 * bit stream and the RawXInput2WarpPointerRequest that the envelope wraps. The static factory
 * reports the XINPUT major and WarpPointer minor opcodes and sends raw reads, compressed decodes
 * and replay translation to the static methods, and the instance methods reuse those statics on
 * the wrapped request. The body carries source and destination windows, a source position and
 * size, a destination position, a device ID and two pad bytes. Both window IDs run through one
 * window cache, so encode and decode must handle the source before the destination.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2WarpPointerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope class for the X Input V2 WarpPointer request.
 */
public final class XInput2WarpPointerRequestEnvelope extends XRequestEnvelope<RawXInput2WarpPointerRequest> {

    /**
     * Sequenced and not synchronous; readBody passes neither detail nor bodyLength on because the
     * static reader uses a fixed 32-byte layout.
     */
    public static final IRequestFactory<RawXInput2WarpPointerRequest> factory = new IRequestFactory<RawXInput2WarpPointerRequest>() {

        @Override
        public OpCode getMajorOpCode() { return OpCode.XINPUT; }

        @Override
        @SuppressWarnings("unchecked")
        public Enum getMinorOpCode() { return XInputOpCode.XInput2WarpPointer; }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public boolean isSynchronous() { return false; }

        @Override
        public XInput2WarpPointerRequestEnvelope create(RawXInput2WarpPointerRequest request) {
            return new XInput2WarpPointerRequestEnvelope(request);
        }

        @Override
        public XInput2WarpPointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer buffer) throws ErrorException {
            return XInput2WarpPointerRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInput2WarpPointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInput2WarpPointerRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInput2WarpPointerRequest translate(RawXInput2WarpPointerRequest request, ITranslator translator) {
            // Translate resource IDs.
            int srcID_xid = translator.translateXID(request.srcID.xid);
            RawWINDOW srcID = new RawWINDOW(srcID_xid);
            int dstID_xid = translator.translateXID(request.dstID.xid);
            RawWINDOW dstID = new RawWINDOW(dstID_xid);

            // Both window IDs have been remapped with translateXID; positions, extents and
            // deviceId are copied unchanged, and the client index and sequence number come from
            // the translator.
            return new RawXInput2WarpPointerRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    srcID,
                    dstID,
                    request.srcX,
                    request.srcY,
                    request.srcW,
                    request.srcH,
                    request.destX,
                    request.destY,
                    request.deviceId
            );
        }
    };

    /**
     * Builds the envelope from field values; deviceId is a short here, unlike the int device IDs
     * of the SetFocus and UngrabDevice envelopes.
     */
    public static XInput2WarpPointerRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW srcID, RawWINDOW dstID, RawFIXED srcX, RawFIXED srcY, int srcW, int srcH, RawFIXED destX, RawFIXED destY, short deviceId) {
        RawXInput2WarpPointerRequest rawMessage = new RawXInput2WarpPointerRequest(clientIndex, sequenceNumber, srcID, dstID, srcX, srcY, srcW, srcH, destX, destY, deviceId);
        return new XInput2WarpPointerRequestEnvelope(rawMessage);
    }

    /**
     * Reads 32 bytes in wire order: two CARD32 window IDs, two INT32 source coordinates, two
     * CARD16 source extents, two INT32 destination coordinates, a CARD16 device ID and 2 pad bytes
     * (4+4+4+4+2+2+4+4+2+2 = 32).
     */
    public static XInput2WarpPointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {

        int w = buffer.getCARD32asInt();
        RawWINDOW srcID = new RawWINDOW(w);

        w = buffer.getCARD32asInt();
        RawWINDOW dstID = new RawWINDOW(w);

        // The coordinates are read as signed 32-bit values and wrapped in RawFIXED as they are,
        // with no scaling applied here.
        int f = buffer.getINT32();
        RawFIXED srcX = new RawFIXED(f);

        f = buffer.getINT32();
        RawFIXED srcY = new RawFIXED(f);

        // Width and height are unsigned 16-bit values widened to int.
        int srcW = buffer.getCARD16();
        int srcH = buffer.getCARD16();

        f = buffer.getINT32();
        RawFIXED destX = new RawFIXED(f);

        f = buffer.getINT32();
        RawFIXED destY = new RawFIXED(f);
        // The device ID is read through the short variant, matching the short field of the raw
        // request and the putCARD16asShort in writeBody.
        short deviceId = buffer.getCARD16asShort();

        buffer.skipPAD8(2);

        RawXInput2WarpPointerRequest rawMessage = new RawXInput2WarpPointerRequest(clientIndex, sequenceNumber, srcID, dstID, srcX, srcY, srcW, srcH, destX, destY, deviceId);
        return new XInput2WarpPointerRequestEnvelope(rawMessage);

    }


    /**
     * Puts the fields in exactly the order readBody gets them; any reordering would misplace every
     * later field on the wire.
     */
    public static void writeBody(RawXInput2WarpPointerRequest rawMessage, XByteBuffer buffer) {
        buffer.putCARD32asInt(rawMessage.srcID.xid);
        buffer.putCARD32asInt(rawMessage.dstID.xid);
        buffer.putINT32(rawMessage.srcX.value);
        buffer.putINT32(rawMessage.srcY.value);
        buffer.putCARD16(rawMessage.srcW);
        buffer.putCARD16(rawMessage.srcH);
        buffer.putINT32(rawMessage.destX.value);
        buffer.putINT32(rawMessage.destY.value);
        buffer.putCARD16asShort(rawMessage.deviceId);
        buffer.putPAD8(2);
    }


    public static XInput2WarpPointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {


        RawWINDOW srcID;
        // Flag 1 means the source window was sent at full 32-bit width and flag 0 means 29 bits;
        // both widths share windowCache.
        if (buffer.readLowOrderNBits(1) == 1) {
            int xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
            srcID = new RawWINDOW(xid);
        } else {
            int xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            srcID = new RawWINDOW(xid);
        }

        RawWINDOW dstID;
        // The destination window has its own flag and reads windowCache after the source has gone
        // through it, so the two reads must stay in this order to match encode.
        if (buffer.readLowOrderNBits(1) == 1) {
            int xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
            dstID = new RawWINDOW(xid);
        } else {
            int xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            dstID = new RawWINDOW(xid);
        }

        // Coordinates, extents and device ID are decoded in body order with no cache argument; the
        // pad bytes are not part of the compressed stream.
        int f = buffer.decodeINT32();
        RawFIXED srcX = new RawFIXED(f);

        f = buffer.decodeINT32();
        RawFIXED srcY = new RawFIXED(f);

        int srcW = buffer.decodeCARD16();

        int srcH = buffer.decodeCARD16();

        f = buffer.decodeINT32();
        RawFIXED destX = new RawFIXED(f);

        f = buffer.decodeINT32();
        RawFIXED destY = new RawFIXED(f);
        short deviceId = buffer.decodeCARD16asShort();


        // The client index comes from clientCache.index because the compressed stream does not
        // carry it.
        RawXInput2WarpPointerRequest rawMessage = new RawXInput2WarpPointerRequest(clientCache.index, sequenceNumber, srcID, dstID, srcX, srcY, srcW, srcH, destX, destY, deviceId);
        return new XInput2WarpPointerRequestEnvelope(rawMessage);

    }

    /**
     * Writes the source window, then the destination window, each with its own width flag, then
     * coordinates, extents and device ID: the order decode reads them.
     */
    public static void encode(RawXInput2WarpPointerRequest rawMessage, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        // Encode the window
        if ((rawMessage.srcID.xid & 0xe0000000) != 0) {
            // Example: a source ID of 0x01200003 masked with 0xe0000000 gives 0, so it goes out as
            // flag 0 plus 29 bits; 0xe0000000 itself fails that test and takes this flag-1, 32-bit
            // branch.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(rawMessage.srcID.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(rawMessage.srcID.xid, clientCache.requestCache.windowCache, 29);
        }

        // Encode the window
        if ((rawMessage.dstID.xid & 0xe0000000) != 0) {
            // The same width test is applied to the destination window independently, so the two
            // IDs can go out at different widths.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(rawMessage.dstID.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(rawMessage.dstID.xid, clientCache.requestCache.windowCache, 29);
        }

        // No cache is passed for these numeric fields, which are written in the same body order
        // decode expects.
        buffer.encodeINT32(rawMessage.srcX.value);
        buffer.encodeINT32(rawMessage.srcY.value);
        buffer.encodeCARD16(rawMessage.srcW);
        buffer.encodeCARD16(rawMessage.srcH);
        buffer.encodeINT32(rawMessage.destX.value);
        buffer.encodeINT32(rawMessage.destY.value);
        buffer.encodeCARD16asShort(rawMessage.deviceId);
    }

    public XInput2WarpPointerRequestEnvelope(RawXInput2WarpPointerRequest rawMessage) {
        super(rawMessage);
    }

    // CHECKSTYLE:ON

    @Override
    public int getSize() {
        // 36 bytes: the 32-byte body plus the 4-byte X request header.
        return 36;
    }
    // CHECKSTYLE:OFF

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // We'll reuse the static method
        XByteBuffer bb = buffer.need(32);
        // Reserves exactly the 32 bytes that the static writeBody puts, then writes the wrapped
        // request.
        writeBody(request, bb);
    }

    /**
     * Forwards the wrapped request to the static encode with the caller's caches.
     */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // We'll reuse the static method.
        encode(request, clientCache, requestCache, buffer);
    }


}
