/*
 * Converts an XInput2 SetFocus request between three forms: a raw 12-byte wire body read and
 * written through XByteBuffer, a compressed bit stream driven by per-client caches through
 * XDecodeBuffer and XEncodeBuffer, and the RawXInput2SetFocusRequest that the envelope wraps. The
 * static factory reports the XINPUT major and SetFocus minor opcodes and forwards raw reads,
 * compressed decodes and replay translation to the static methods. The instance writeBody and
 * encode reuse those same statics on the wrapped request. The body is a window, a timestamp, a
 * device ID and two pad bytes, and encode and decode must walk the fields in the same order
 * because they share cache state.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2SetFocusRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope class for the X Input V2 SetFocus request.
 */
public final class XInput2SetFocusRequestEnvelope extends XRequestEnvelope<RawXInput2SetFocusRequest> {

    /**
     * Marks the request as sequenced and not synchronous; its readBody passes neither detail nor
     * bodyLength on, because the static reader consumes a fixed layout.
     */
    public static final IRequestFactory<RawXInput2SetFocusRequest> factory = new IRequestFactory<RawXInput2SetFocusRequest>() {

        @Override
        public OpCode getMajorOpCode() { return OpCode.XINPUT; }

        @Override
        @SuppressWarnings("unchecked")
        public Enum getMinorOpCode() { return XInputOpCode.XInput2SetFocus; }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public boolean isSynchronous() { return false; }

        @Override
        public XInput2SetFocusRequestEnvelope create(RawXInput2SetFocusRequest request) {
            return new XInput2SetFocusRequestEnvelope(request);
        }

        @Override
        public XInput2SetFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer buffer) throws ErrorException {
            return XInput2SetFocusRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInput2SetFocusRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInput2SetFocusRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInput2SetFocusRequest translate(RawXInput2SetFocusRequest request, ITranslator translator) {
            // Translate resource IDs.
            int window_xid = translator.translateXID(request.window.xid);
            RawWINDOW window = new RawWINDOW(window_xid);

            // The rebuilt request takes its client index and sequence number from the translator,
            // not from the recorded request; time and deviceID are copied unchanged, so the window
            // is the only field remapped.
            return new RawXInput2SetFocusRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    window,
                    request.time,
                    request.deviceID
            );
        }
    };

    /**
     * Builds the envelope from field values without touching any buffer.
     */
    public static XInput2SetFocusRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window, RawTIMESTAMP time, int deviceID) {
        RawXInput2SetFocusRequest rawMessage = new RawXInput2SetFocusRequest(clientIndex, sequenceNumber, window, time, deviceID);
        return new XInput2SetFocusRequestEnvelope(rawMessage);
    }

    /**
     * Reads exactly 12 bytes in wire order: CARD32 window, CARD32 timestamp, CARD16 device ID,
     * then 2 pad bytes; skipping the pad leaves the buffer just past the body, and dropping it
     * would shift every later read by two bytes.
     */
    public static XInput2SetFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {

        int w = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(w);

        int t = buffer.getCARD32asInt();
        RawTIMESTAMP time = new RawTIMESTAMP(t);

        int deviceID = buffer.getCARD16();

        buffer.skipPAD8(2);

        RawXInput2SetFocusRequest rawMessage = new RawXInput2SetFocusRequest(clientIndex, sequenceNumber, window, time, deviceID);
        return new XInput2SetFocusRequestEnvelope(rawMessage);

    }


    /**
     * Mirror of readBody: the puts must stay in the same order as the gets, and the two pad bytes
     * bring the body to 12.
     */
    public static void writeBody(RawXInput2SetFocusRequest rawMessage, XByteBuffer buffer) {
        buffer.putCARD32asInt(rawMessage.window.xid);
        buffer.putCARD32asInt(rawMessage.time.value);
        buffer.putCARD16(rawMessage.deviceID);
        buffer.putPAD8(2);
    }


    public static XInput2SetFocusRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        RawWINDOW window;
        // The leading bit gives the width the window ID was encoded with: 1 means all 32 bits, 0
        // means 29 bits, which encode chooses when the top three bits are clear; both widths go
        // through the same windowCache.
        if (buffer.readLowOrderNBits(1) == 1) {
            int xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
            window = new RawWINDOW(xid);
        } else {
            int xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            window = new RawWINDOW(xid);
        }

        // The timestamp draws on commonCache.timestampCache rather than the window cache, always
        // at full 32-bit width.
        int timestamp = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
        RawTIMESTAMP time = new RawTIMESTAMP(timestamp);

        // The device ID is decoded without a cache, and the pad bytes never appear in the
        // compressed stream, so nothing follows it.
        int deviceID = buffer.decodeCARD16();


        // The client index comes from clientCache.index because the compressed stream does not
        // carry it.
        RawXInput2SetFocusRequest rawMessage = new RawXInput2SetFocusRequest(clientCache.index, sequenceNumber, window, time, deviceID);
        return new XInput2SetFocusRequestEnvelope(rawMessage);

    }

    /**
     * Fields must be written in exactly the order decode reads them: window flag and ID,
     * timestamp, device ID; a change here needs the same change in decode, or the two sides'
     * caches fall out of step.
     */
    public static void encode(RawXInput2SetFocusRequest rawMessage, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        // Encode the window
        if ((rawMessage.window.xid & 0xe0000000) != 0) {
            // Example: xid 0x00400001 & 0xe0000000 is 0, so it takes the else branch with flag 0
            // and 29 bits; xid 0xa0000005 has bit 31 set, so it lands here with flag 1 and the
            // full 32 bits.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(rawMessage.window.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(rawMessage.window.xid, clientCache.requestCache.windowCache, 29);
        }

        // Encode the timestamp
        buffer.encodeCARD32asInt(rawMessage.time.value, clientCache.requestCache.commonCache.timestampCache, 32);

        // Encode the device ID
        buffer.encodeCARD16(rawMessage.deviceID);
    }

    public XInput2SetFocusRequestEnvelope(RawXInput2SetFocusRequest rawMessage) {
        super(rawMessage);
    }

    // CHECKSTYLE:ON

    @Override
    public int getSize() {
        // 16 bytes: the 12-byte body plus the fixed 4-byte X request header.
        return 16;
    }
    // CHECKSTYLE:OFF

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // We'll reuse the static method
        XByteBuffer bb = buffer.need(12);
        // Reserves the 12 bytes that the static writeBody fills, then writes the wrapped request
        // into them.
        writeBody(request, bb);
    }

    /**
     * Compressed counterpart of writeBody, taking the same cache arguments as the static encode.
     */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // We'll reuse the static method.
        encode(request, clientCache, requestCache, buffer);
    }


}
