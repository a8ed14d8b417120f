/*
 * Translates the reply to an XInput SetDeviceModifierMapping request between the 32-byte wire
 * layout, the RawXInputSetDeviceModifierMappingReply this envelope wraps, and an encoded form
 * holding just the status. The shared factory matches replies by the XINPUT major opcode and the
 * SetDeviceModifierMapping minor opcode and forwards readBody and decode to the static methods.
 * Those methods construct the reply and pair it with the server index. writeBody and encode go the
 * other way, reading the status from the inherited response field. The status is read and written
 * as a signed 8-bit value on both the wire and the encoded path.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputSetDeviceModifierMappingReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSetDeviceModifierMappingReplyEnvelope extends
        XReplyEnvelope<RawXInputSetDeviceModifierMappingReply> {
    /**
     * Entry point used to look up this reply by opcode pair; readBody discards the detail byte and
     * length because nothing in the body depends on them.
     */
    public final static IReplyFactory<RawXInputSetDeviceModifierMappingReply> factory = new IReplyFactory<RawXInputSetDeviceModifierMappingReply>() {
        @Override
        public final OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputSetDeviceModifierMapping;
        }

        @Override
        public XInputSetDeviceModifierMappingReplyEnvelope create(int serverIndex, RawXInputSetDeviceModifierMappingReply reply) {
            return new XInputSetDeviceModifierMappingReplyEnvelope(reply, serverIndex);
        }

        @Override
        public XInputSetDeviceModifierMappingReplyEnvelope readBody(int serverIndex, int index, byte detail,
                long sequenceNumber, int length, XByteBuffer buffer) {
            return XInputSetDeviceModifierMappingReplyEnvelope.readBody(serverIndex, index, sequenceNumber, buffer);
        }
        @Override
        public XInputSetDeviceModifierMappingReplyEnvelope decode(int serverIndex,
                SequenceNumberQueueEntry cache, ForwarderClientState clientCache, XDecodeBuffer in){
            return XInputSetDeviceModifierMappingReplyEnvelope.decode(serverIndex, cache, clientCache, in);
        }
    };

    /**
     * Direct constructor path for callers that already have the status; no buffer is read.
     */
    public static XInputSetDeviceModifierMappingReplyEnvelope create(int serverIndex,
            int clientIndex, long sequenceNumber, byte status) {

        RawXInputSetDeviceModifierMappingReply reply = new RawXInputSetDeviceModifierMappingReply(clientIndex,
                sequenceNumber, status);

        return new XInputSetDeviceModifierMappingReplyEnvelope(reply, serverIndex);
    }

    public static XInputSetDeviceModifierMappingReplyEnvelope readBody(int serverIndex,
            int index, long sequenceNumber, XByteBuffer buffer) {

        // The status sits at offset 8, the first byte after the 8-byte header; skipping 32 - 9 =
        // 23 pad bytes moves the buffer to the end of the 32-byte reply.
        byte status = buffer.getINT8();
        buffer.skipPAD8(32 - 9);

        RawXInputSetDeviceModifierMappingReply reply = new RawXInputSetDeviceModifierMappingReply(index,
                sequenceNumber, status);

        return new XInputSetDeviceModifierMappingReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the same 24 bytes that readBody consumes: the status, then 23 pad bytes.
     */
    public static void writeBody(RawXInputSetDeviceModifierMappingReply reply, XByteBuffer buffer) {
        buffer.putINT8(reply.status);

        buffer.putPAD8(32 - 9);
    }

    @Override
    public int getSize() {
        // Whole reply length: an 8-byte header plus a 24-byte body, 32 bytes.
        return 8 + 24;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Asks for exactly 24 bytes, the body only; the header's 8 bytes are not written by this
        // method.
        XByteBuffer buffer = out.need(24);

        writeBody(response, buffer);
    }
    
    public static XInputSetDeviceModifierMappingReplyEnvelope decode(int serverIndex,
            SequenceNumberQueueEntry cache, ForwarderClientState clientCache, XDecodeBuffer in){
        // Only the status is present in the encoded stream; the sequence number and client index
        // are filled in from the request queue entry and the client state rather than read.
        byte status = in.decodeINT8();
        
        RawXInputSetDeviceModifierMappingReply reply = new RawXInputSetDeviceModifierMappingReply(clientCache.index, cache.sequenceNumber, status);
        
        return new XInputSetDeviceModifierMappingReplyEnvelope(reply, serverIndex);
    }
    /**
     * Emits the one value decode expects, in the same signed 8-bit form; the cache arguments are
     * not consulted.
     */
    public static void encode(RawXInputSetDeviceModifierMappingReply reply,
            SequenceNumberQueueEntry cache, ForwarderClientState clientCache, XEncodeBuffer out){
        out.encodeINT8(reply.status);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
    
    public XInputSetDeviceModifierMappingReplyEnvelope(RawXInputSetDeviceModifierMappingReply reply, int serverIndex) {
        super(reply, serverIndex);
    }
}
