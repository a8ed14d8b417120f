/*
 * Moves the reply to an XInput SetDeviceValuators request between its 32-byte wire form, the
 * RawXInputSetDeviceValuatorsReply wrapped here, and an encoded form that keeps only the status
 * byte. The static factory answers to the XINPUT major opcode and the SetDeviceValuators minor
 * opcode and delegates reading and decoding to the static readBody and decode. Each of these
 * builds a reply and wraps it together with the server index. The instance writeBody and encode
 * take the stored response back out to the wire or encoded stream.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputSetDeviceValuatorsReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSetDeviceValuatorsReplyEnvelope extends
        XReplyEnvelope<RawXInputSetDeviceValuatorsReply> {
    /**
     * Registered handler for this reply; readBody passes on only the index, sequence number and
     * buffer, dropping detail and length since the body size never varies.
     */
    public final static IReplyFactory<RawXInputSetDeviceValuatorsReply> factory = new IReplyFactory<RawXInputSetDeviceValuatorsReply>() {
        @Override
        public final OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }
        
        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputSetDeviceValuators;
        }

        @Override
        public XInputSetDeviceValuatorsReplyEnvelope create(int serverIndex, RawXInputSetDeviceValuatorsReply reply) {
            return new XInputSetDeviceValuatorsReplyEnvelope(reply, serverIndex);
        }

        @Override
        public XInputSetDeviceValuatorsReplyEnvelope readBody(int serverIndex, int index, byte detail,
                long sequenceNumber, int length, XByteBuffer buffer) {
            return XInputSetDeviceValuatorsReplyEnvelope.readBody(serverIndex, index, sequenceNumber, buffer);
        }
        @Override
        public XInputSetDeviceValuatorsReplyEnvelope decode(int serverIndex,
                SequenceNumberQueueEntry cache, ForwarderClientState clientCache, XDecodeBuffer in){
            return XInputSetDeviceValuatorsReplyEnvelope.decode(serverIndex, cache, clientCache, in);
        }
    };

    /**
     * Creates an envelope from a status and identifiers already in hand, with no buffer involved.
     */
    public static XInputSetDeviceValuatorsReplyEnvelope create(int serverIndex,
            int clientIndex, long sequenceNumber, byte status) {

        RawXInputSetDeviceValuatorsReply reply = new RawXInputSetDeviceValuatorsReply(clientIndex,
                sequenceNumber, status);

        return new XInputSetDeviceValuatorsReplyEnvelope(reply, serverIndex);
    }

    public static XInputSetDeviceValuatorsReplyEnvelope readBody(int serverIndex,
            int index, long sequenceNumber, XByteBuffer buffer) {

        // First body byte, at reply offset 8 after the 8-byte header, is the status; the following
        // 23 bytes up to offset 31 are padding and are skipped.
        byte status = buffer.getINT8();
        buffer.skipPAD8(32 - 9);

        RawXInputSetDeviceValuatorsReply reply = new RawXInputSetDeviceValuatorsReply(index,
                sequenceNumber, status);

        return new XInputSetDeviceValuatorsReplyEnvelope(reply, serverIndex);
    }

    /**
     * Counterpart of readBody producing 1 status byte and 23 pad bytes, the 24-byte body.
     */
    public static void writeBody(RawXInputSetDeviceValuatorsReply reply, XByteBuffer buffer) {
        buffer.putINT8(reply.status);

        buffer.putPAD8(32 - 9);
    }

    @Override
    public int getSize() {
        // Header of 8 bytes plus body of 24, for the 32 bytes of a fixed-size X reply.
        return 8 + 24;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Obtains room for the 24-byte body alone, which the static writeBody fills completely;
        // the 8-byte header is not part of this write.
        XByteBuffer buffer = out.need(24);

        writeBody(response, buffer);
    }
    
    public static XInputSetDeviceValuatorsReplyEnvelope decode(int serverIndex,
            SequenceNumberQueueEntry cache, ForwarderClientState clientCache, XDecodeBuffer in){
        // The encoded reply carries just the status; the sequence number is restored from the
        // request queue entry and the index from the client state, so they must be the ones for
        // the originating request.
        byte status = in.decodeINT8();
        
        RawXInputSetDeviceValuatorsReply reply = new RawXInputSetDeviceValuatorsReply(clientCache.index, cache.sequenceNumber, status);
        
        return new XInputSetDeviceValuatorsReplyEnvelope(reply, serverIndex);
    }
    /**
     * Writes only the status so that decode, which reads one signed 8-bit value, stays in step;
     * cache and clientCache go unused.
     */
    public static void encode(RawXInputSetDeviceValuatorsReply reply,
            SequenceNumberQueueEntry cache, ForwarderClientState clientCache, XEncodeBuffer out){
        out.encodeINT8(reply.status);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
    
    public XInputSetDeviceValuatorsReplyEnvelope(RawXInputSetDeviceValuatorsReply reply, int serverIndex) {
        super(reply, serverIndex);
    }
}
