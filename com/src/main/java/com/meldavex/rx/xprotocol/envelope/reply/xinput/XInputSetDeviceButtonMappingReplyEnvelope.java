/*
 * Carries the reply to an XInput set-device-button-mapping request, whose only content is a
 * one-byte mapping status. In the fixed 32-byte wire reply, this class writes and reads the status
 * byte and 23 padding bytes. The compressed form holds just the status, coded as a MappingStatus
 * enum value. The factory routes by opcode to the static readBody and decode, and the instance
 * methods forward to the static writeBody and encode.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputSetDeviceButtonMappingReply;
import com.meldavex.rx.xserver.dix.structures.MappingStatus;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Reply envelope for XInputSetDeviceButtonMapping.
 */
public final class XInputSetDeviceButtonMappingReplyEnvelope
     extends XReplyEnvelope<RawXInputSetDeviceButtonMappingReply>
{
    /**
     * Registered under XINPUT with the set-button-mapping minor opcode; readBody is given no
     * length here because the body size is fixed.
     */
    public static final IReplyFactory<RawXInputSetDeviceButtonMappingReply> factory = new IReplyFactory<RawXInputSetDeviceButtonMappingReply>() {
        @Override
        public OpCode getMajorOpCode() { return OpCode.XINPUT; }

        @Override
        public Enum  getMinorOpCode() { return XInputOpCode.XInputSetDeviceButtonMapping; }

        @Override
        public XInputSetDeviceButtonMappingReplyEnvelope create(int xServerId, RawXInputSetDeviceButtonMappingReply reply) {
            return new XInputSetDeviceButtonMappingReplyEnvelope(reply, xServerId);
        }

        @Override
        public XInputSetDeviceButtonMappingReplyEnvelope readBody(int xServerId, int xClientId, byte data1, long reqSeqNo, int length, XByteBuffer buffer) {
            return XInputSetDeviceButtonMappingReplyEnvelope.readBody(xServerId, xClientId, reqSeqNo, buffer);
        }

        @Override
        public XInputSetDeviceButtonMappingReplyEnvelope decode(int xServerId, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputSetDeviceButtonMappingReplyEnvelope.decode(xServerId, requestEntry, clientCache, buffer);
        }
    };

    /* Object methods */
    public XInputSetDeviceButtonMappingReplyEnvelope(RawXInputSetDeviceButtonMappingReply response, int xServerId) {
        super(response, xServerId);
    }

    @Override
    public int getSize() {
        // The reply never grows, so its size is the constant 32 whatever the status.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 24 is getSize() minus the 8 bytes not written here: 1 status byte plus 23 padding bytes.
        XByteBuffer buffer = output.need(24);
        XInputSetDeviceButtonMappingReplyEnvelope.writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        XInputSetDeviceButtonMappingReplyEnvelope.encode(response, requestCache, clientCache, buffer);
    }

    /* Static methods */
    public static XInputSetDeviceButtonMappingReplyEnvelope create(int xServerId, int xClientId, long requestId, byte status)
    {
        RawXInputSetDeviceButtonMappingReply response = new RawXInputSetDeviceButtonMappingReply( xClientId, requestId, status );

        return new XInputSetDeviceButtonMappingReplyEnvelope(response,xServerId );
    }

    public static XInputSetDeviceButtonMappingReplyEnvelope readBody(int xServerId, int xClientId, long requestId, XByteBuffer buffer)
    {
        byte status;

        status = buffer.getCARD8asByte();
        // Skipping the padding moves the buffer past the whole 24-byte body, so the next read
        // starts at the following message.
        buffer.skipPAD8(23);

        RawXInputSetDeviceButtonMappingReply response = new RawXInputSetDeviceButtonMappingReply( xClientId, requestId, status );

        return new XInputSetDeviceButtonMappingReplyEnvelope(response,xServerId );
    }

    public static void writeBody(RawXInputSetDeviceButtonMappingReply response, XByteBuffer buffer)
    {
        buffer.putCARD8asByte(response.status);
        buffer.putPAD8(23);
    }

    public static XInputSetDeviceButtonMappingReplyEnvelope decode(int xServerId, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        byte status;

        // The status is read through the enum coder with MappingStatus, the same class that encode
        // passes, so both sides must name the same enum.
        status =  buffer.decodeENUMasByte(MappingStatus.class);

        // The client id and sequence number are not in the compressed stream; they are restored
        // from the client state index and the queued request entry.
        RawXInputSetDeviceButtonMappingReply response = new RawXInputSetDeviceButtonMappingReply(clientCache.index, requestEntry.sequenceNumber, status);

        return new XInputSetDeviceButtonMappingReplyEnvelope(response, xServerId);
    }

    public static void encode(RawXInputSetDeviceButtonMappingReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Only the status enters the compressed stream; the padding is dropped, and decode
        // rebuilds the ids from session state.
        buffer.encodeENUMasByte(response.status, MappingStatus.class);
    }
}
