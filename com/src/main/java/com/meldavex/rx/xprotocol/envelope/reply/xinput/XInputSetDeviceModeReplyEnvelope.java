/*
 * Converts the reply to an XInput SetDeviceMode request between three forms: the fixed 32-byte
 * wire reply, the RawXInputSetDeviceModeReply wrapped by this envelope, and a compact encoded form
 * that carries only the status byte. The static factory is keyed by the XINPUT major opcode and
 * the SetDeviceMode minor opcode. It sends its readBody and decode calls to the static methods
 * below, each of which builds a reply and wraps it with the server index. The instance writeBody
 * and encode run the reverse paths from the inherited response field.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputSetDeviceModeReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSetDeviceModeReplyEnvelope extends
        XReplyEnvelope<RawXInputSetDeviceModeReply> {
    /**
     * Dispatch entry for this reply type; readBody ignores the detail and length it receives
     * because the body layout here is fixed.
     */
    public final static IReplyFactory<RawXInputSetDeviceModeReply> factory = new IReplyFactory<RawXInputSetDeviceModeReply>() {
        @Override
        public final OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputSetDeviceMode;
        }

        @Override
        public XInputSetDeviceModeReplyEnvelope create(int serverIndex, RawXInputSetDeviceModeReply reply) {
            return new XInputSetDeviceModeReplyEnvelope(reply, serverIndex);
        }

        @Override
        public XInputSetDeviceModeReplyEnvelope readBody(int serverIndex, int index, byte detail,
                long sequenceNumber, int length, XByteBuffer buffer) {
            return XInputSetDeviceModeReplyEnvelope.readBody(serverIndex, index, sequenceNumber, buffer);
        }
        @Override
        public XInputSetDeviceModeReplyEnvelope decode(int serverIndex,
                SequenceNumberQueueEntry cache, ForwarderClientState clientCache, XDecodeBuffer in){
            return XInputSetDeviceModeReplyEnvelope.decode(serverIndex, cache, clientCache, in);
        }
    };

    /**
     * Builds an envelope straight from values without touching any buffer; clientIndex becomes the
     * reply's index.
     */
    public static XInputSetDeviceModeReplyEnvelope create(int serverIndex,
            int clientIndex, long sequenceNumber, byte status) {

        RawXInputSetDeviceModeReply reply = new RawXInputSetDeviceModeReply(clientIndex,
                sequenceNumber, status);

        return new XInputSetDeviceModeReplyEnvelope(reply, serverIndex);
    }

    public static XInputSetDeviceModeReplyEnvelope readBody(int serverIndex,
            int index, long sequenceNumber, XByteBuffer buffer) {

        // Status is the first body byte, at offset 8 just past the 8-byte header, so the 23 bytes
        // from offset 9 to 31 are padding and are skipped to leave the buffer at the end of the
        // 32-byte reply.
        byte status = buffer.getCARD8asByte();
        buffer.skipPAD8(32 - 9);

        RawXInputSetDeviceModeReply reply = new RawXInputSetDeviceModeReply(index,
                sequenceNumber, status);

        return new XInputSetDeviceModeReplyEnvelope(reply, serverIndex);
    }

    /**
     * Exact mirror of readBody: 1 status byte plus 23 pad bytes, 24 in all, matching what the
     * instance writeBody reserves.
     */
    public static void writeBody(RawXInputSetDeviceModeReply reply, XByteBuffer buffer) {
        buffer.putCARD8asByte(reply.status);

        buffer.putPAD8(32 - 9);
    }

    @Override
    public int getSize() {
        // 8 header bytes plus the 24-byte body, giving the 32-byte size of a fixed X reply.
        return 8 + 24;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves only the 24 body bytes filled by the static writeBody; the 8 header bytes are
        // not written here.
        XByteBuffer buffer = out.need(24);

        writeBody(response, buffer);
    }
    
    /**
     * The encoded form holds only the status, so the sequence number is taken from the queued
     * request entry and the index from the client state; both must belong to the request this
     * reply answers.
     */
    public static XInputSetDeviceModeReplyEnvelope decode(int serverIndex,
            SequenceNumberQueueEntry cache, ForwarderClientState clientCache, XDecodeBuffer in){
        byte status = in.decodeCARD8asByte();
        
        RawXInputSetDeviceModeReply reply = new RawXInputSetDeviceModeReply(clientCache.index, cache.sequenceNumber, status);
        
        return new XInputSetDeviceModeReplyEnvelope(reply, serverIndex);
    }
    /**
     * Writes the single value that decode reads back; cache and clientCache are not used.
     */
    public static void encode(RawXInputSetDeviceModeReply reply,
            SequenceNumberQueueEntry cache, ForwarderClientState clientCache, XEncodeBuffer out){
        out.encodeCARD8asByte(reply.status);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
    
    public XInputSetDeviceModeReplyEnvelope(RawXInputSetDeviceModeReply reply, int serverIndex) {
        super(reply, serverIndex);
    }
}
