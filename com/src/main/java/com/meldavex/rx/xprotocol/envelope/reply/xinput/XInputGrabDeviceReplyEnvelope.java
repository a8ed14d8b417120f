/*
 * Converts a grab-device reply between a raw object and two wire forms: the plain X byte layout
 * (readBody/writeBody) and the compressed stream (decode/encode). The body is 24 bytes, a status
 * byte followed by 23 pad bytes; getSize reports 32, so the 8 bytes before the body are not
 * written here. The factory ties the XINPUT major opcode and the XInputGrabDevice minor opcode to
 * these readers.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGrabDeviceReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGrabDeviceReplyEnvelope extends XReplyEnvelope<RawXInputGrabDeviceReply>
{
    public static XInputGrabDeviceReplyEnvelope create(
        int serverIndex,
        int clientIndex,
        long sequenceNumber,
        byte status)
    {
        RawXInputGrabDeviceReply raw = new RawXInputGrabDeviceReply(
            clientIndex,
            sequenceNumber,
            status);
        return new XInputGrabDeviceReplyEnvelope(raw, serverIndex);
    }

    public static XInputGrabDeviceReplyEnvelope readBody(
        int serverIndex,
        int clientIndex,
        long sequenceNumber,
        XByteBuffer buffer)
    {
        // The status is the only payload. It is read as one unsigned byte but kept in a Java byte.
        byte status = buffer.getCARD8asByte();

        // The 23 pad bytes bring the body to 24 bytes, so with the 8 bytes before it the reply
        // totals 32.
        buffer.skipPAD8(23);

        RawXInputGrabDeviceReply raw = new RawXInputGrabDeviceReply(
            clientIndex,
            sequenceNumber,
            status);
        return new XInputGrabDeviceReplyEnvelope(raw, serverIndex);
    }

    public static void writeBody(RawXInputGrabDeviceReply raw, XByteBuffer buffer)
    {
        buffer.putCARD8asByte(raw.status);

        // The padding must match the 23 bytes skipped in readBody, or the reply loses its fixed
        // size.
        buffer.putPAD8(23);
    }

    public static XInputGrabDeviceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // Only the status travels in compressed form. The client index and sequence number come
        // from the caches, and no padding is sent.
        byte status = buffer.decodeCARD8asByte();

        RawXInputGrabDeviceReply raw = new RawXInputGrabDeviceReply(
            clientCache.index,
            requestCache.sequenceNumber,
            status);
        return new XInputGrabDeviceReplyEnvelope(raw, serverIndex);
    }

    public static void encode(RawXInputGrabDeviceReply raw, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // This must mirror decode exactly: one byte and nothing else. Any field added here must be
        // added there in the same order.
        buffer.encodeCARD8asByte(raw.status);
    }

    public XInputGrabDeviceReplyEnvelope(RawXInputGrabDeviceReply rawXInputGrabDeviceReply, int serverIndex)
    {
        super(rawXInputGrabDeviceReply, serverIndex);
    }

    public int getSize()
    {
        // The size is fixed: 1 status byte, 23 pad bytes, and 8 bytes not written by writeBody.
        return 32;
    }

    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
    {
        // 24 is 32 minus 8, exactly what the static writeBody emits.
        XByteBuffer buffer = outputBuffer.need(24);
        writeBody(response, buffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer)
    {
        encode(response, requestCache, clientCache, encodeBuffer);
    }

    public static final IReplyFactory<RawXInputGrabDeviceReply> factory = new IReplyFactory<RawXInputGrabDeviceReply>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInputGrabDevice;
        }

        public XInputGrabDeviceReplyEnvelope create(int serverIndex, RawXInputGrabDeviceReply rawXInputGrabDeviceReply)
        {
            return new XInputGrabDeviceReplyEnvelope(rawXInputGrabDeviceReply, serverIndex);
        }

        // The detail and length are unused because the reply has a fixed size and the status is
        // read from the body.
        public XInputGrabDeviceReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
        {
            return XInputGrabDeviceReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        public XInputGrabDeviceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInputGrabDeviceReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

}
