/*
 * Carries the reply to a GetInputFocus request: the revert-to mode, which travels in the header's
 * detail byte, and the ID of the focused window. readBody and writeBody handle the fixed 32-byte
 * wire layout. encode and decode handle a compressed form that writes the mode as an
 * InputFocusRevertTo enum value and sends the window through the per-client windowCache. The
 * compressed form drops padding, client index and sequence number, which decode recovers from the
 * client state and the request queue entry. Encode and decode must step through the fields in the
 * same order so that the shared cache stays in step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetInputFocusReply;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetInputFocusReplyEnvelope extends XReplyEnvelope<RawGetInputFocusReply> {

    public static GetInputFocusReplyEnvelope create(int xserverIndex, int clientIndex, long sequenceNumber, int revertTo, RawWINDOW focusWindow) {
        RawGetInputFocusReply response = new RawGetInputFocusReply(
                clientIndex,
                sequenceNumber,
                revertTo,
                focusWindow
                );
        return new GetInputFocusReplyEnvelope(response, xserverIndex);
    }

    public static GetInputFocusReplyEnvelope readBody(int xserverIndex, int clientIndex, byte detail, long sequenceNumber, XByteBuffer packet) {
        // Masking with 0xFF makes the detail byte unsigned, giving 0..255.
        int revertTo = (0xFF & (int)detail);
        int xid = packet.getCARD32asInt();
        RawWINDOW focusWindow = new RawWINDOW(xid);
        // The 4-byte window plus 20 pad bytes make up the 24-byte body of this fixed 32-byte
        // reply.
        packet.skipPAD8(20);
        RawGetInputFocusReply response = new RawGetInputFocusReply(
                clientIndex,
                sequenceNumber,
                revertTo,
                focusWindow
                );
        return new GetInputFocusReplyEnvelope(response, xserverIndex);
    }

    /**
     * revertTo is left out because readBody takes it from the detail byte, not from the body.
     */
    public static void writeBody(RawGetInputFocusReply response, XByteBuffer packet ){
        packet.putCARD32asInt(response.focusWindow.xid);
        packet.putPAD8( 20);
    }

    public static GetInputFocusReplyEnvelope decode( int xserverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer packet) {
        // Decoded against InputFocusRevertTo, the same class encode uses, so both sides agree on
        // how the value is represented.
        int revertTo = packet.decodeENUMasInt(InputFocusRevertTo.class);
        int xid;
        {
            // The 1-bit flag written by encode says whether the window ID was sent with all 32
            // bits (1) or only its low 29 bits (0).
            if (packet.readLowOrderNBits(1) == 1) {
                xid = packet.decodeCARD32asInt(clientCache.responseCache.windowCache, 4 * 8);
            } else {
                xid = packet.decodeCARD32asInt(clientCache.responseCache.windowCache, 4 * 8 - 3);
            }
        }
        RawWINDOW focusWindow = new RawWINDOW(xid);
        RawGetInputFocusReply response = new RawGetInputFocusReply(
                clientCache.index,
                requestCache.sequenceNumber,
                revertTo,
                focusWindow
                );
        return new GetInputFocusReplyEnvelope(response, xserverIndex);
    }

    public static void encode(RawGetInputFocusReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeENUMasInt(response.revertTo, InputFocusRevertTo.class);
        {
            // Mask 0xE0000000 tests the top three bits. A focus window of 0x01A00003 has them
            // clear, so flag 0 is sent and the ID is encoded in 29 bits, saving three bits per
            // reply.
            if ((response.focusWindow.xid & (((((1 << (32 - 29)) - 1)) << 29))) != 0) {//bits 29-31 in use: send all 32 bits
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(response.focusWindow.xid, clientCache.responseCache.windowCache, 4 * 8);
            } else {//upper 3 bits blank, low 29 bits suffice
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(response.focusWindow.xid, clientCache.responseCache.windowCache, (4 * 8) - 3);
            }
        }
    }

    public static final IReplyFactory<RawGetInputFocusReply> factory = new IReplyFactory<RawGetInputFocusReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_INPUT_FOCUS;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public GetInputFocusReplyEnvelope create(int xserverIndex, RawGetInputFocusReply message) {
            return new GetInputFocusReplyEnvelope(message, xserverIndex);
        }

        @Override
        public GetInputFocusReplyEnvelope readBody(int xserverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer packet) {
            return GetInputFocusReplyEnvelope.readBody(xserverIndex, clientIndex, detail, sequenceNumber, packet);
        }

        @Override
        public GetInputFocusReplyEnvelope decode(int xserverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer packet) {
            return GetInputFocusReplyEnvelope.decode(xserverIndex, requestCache, clientCache, packet);
        }
    };

    public GetInputFocusReplyEnvelope(RawGetInputFocusReply response, int xserverIndex) {
        super(response, xserverIndex);
    }

    @Override
    public int getSize() {
        // The 8 leading bytes plus the 24-byte body from writeBody.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        XByteBuffer packet = buffer.need(24);
        writeBody( response, packet );
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode( response, requestCache, clientCache, buffer );
    }
}
