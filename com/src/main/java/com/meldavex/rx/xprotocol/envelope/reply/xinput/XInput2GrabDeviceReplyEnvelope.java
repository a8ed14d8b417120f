/*
 * Converts the XInput2 GrabDevice reply, whose only field is a status byte, between its X11 wire
 * form and the compressed forwarding stream. The wire body after the 8-byte header is the status
 * byte followed by 23 pad bytes, giving a fixed 32-byte reply; the compressed form carries only
 * the status. The factory maps the XINPUT major and XInput2GrabDevice minor opcode to these
 * readers. The instance methods delegate to the static ones with the stored response.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GrabDeviceReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2GrabDeviceReplyEnvelope extends XReplyEnvelope<RawXInput2GrabDeviceReply> {
    public static XInput2GrabDeviceReplyEnvelope create(
            int serverIndex, int clientIndex, long sequenceNumber, int status)
    {
        RawXInput2GrabDeviceReply reply = new RawXInput2GrabDeviceReply(clientIndex, sequenceNumber, status);
        return new XInput2GrabDeviceReplyEnvelope(reply, serverIndex);
    }

    public static XInput2GrabDeviceReplyEnvelope readBody(
            int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer)
    {
        // Status is read as one unsigned byte; the three skips that follow consume 1 + 2 + 20 = 23
        // bytes, leaving the buffer at the 32-byte boundary.
        int status = buffer.getCARD8asInt();
        // PAD[1]
        buffer.skipPAD8(1);
        // PAD[2]
        buffer.skipPAD8(2);
        // PAD[20]
        buffer.skipPAD8(20);

        RawXInput2GrabDeviceReply reply = new RawXInput2GrabDeviceReply(clientIndex, sequenceNumber, status);
        return new XInput2GrabDeviceReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawXInput2GrabDeviceReply response, XByteBuffer buffer) {
        // Padding must mirror readBody exactly: 1 status byte plus 23 pad bytes makes the 24-byte
        // body reserved in writeBody(output).
        buffer.putCARD8asInt(response.status);
        // PAD[1]
        buffer.putPAD8(1);
        // PAD[2]
        buffer.putPAD8(2);
        // PAD[20]
        buffer.putPAD8(20);

    }

    public static XInput2GrabDeviceReplyEnvelope decode(
            int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // Only the status is in the compressed stream; client index and sequence number come from
        // clientCache and requestCache, matching encode, which writes nothing else.
        int status = buffer.decodeCARD8asInt();

        RawXInput2GrabDeviceReply reply = new RawXInput2GrabDeviceReply(clientCache.index, requestCache.sequenceNumber, status);
        return new XInput2GrabDeviceReplyEnvelope(reply, serverIndex);
    }

    public static void encode(
            RawXInput2GrabDeviceReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD8asInt(response.status);
    }

    public static final IReplyFactory<RawXInput2GrabDeviceReply> factory = new IReplyFactory<RawXInput2GrabDeviceReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2GrabDevice;
        }

        @Override
        public XInput2GrabDeviceReplyEnvelope create(int serverIndex, RawXInput2GrabDeviceReply reply) {
            return new XInput2GrabDeviceReplyEnvelope(reply, serverIndex);
        }

        @Override
        public XInput2GrabDeviceReplyEnvelope readBody(
                int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
        {
            // The detail byte and length are not passed on, since the static readBody reads a
            // fixed layout.
            return XInput2GrabDeviceReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInput2GrabDeviceReplyEnvelope decode(
                int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInput2GrabDeviceReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public XInput2GrabDeviceReplyEnvelope(RawXInput2GrabDeviceReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // Fixed size: the 8-byte header plus the 24-byte body.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 24 equals getSize() minus the 8 header bytes, which writeBody(response, buffer) does not
        // write.
        XByteBuffer buffer = output.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
