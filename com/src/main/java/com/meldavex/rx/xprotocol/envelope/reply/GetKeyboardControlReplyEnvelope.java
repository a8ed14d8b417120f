/*
 * Moves a GetKeyboardControl reply between a RawGetKeyboardControlReply and two byte forms: the
 * plain reply body, read and written on an XByteBuffer, and the compressed field stream handled by
 * XDecodeBuffer and XEncodeBuffer. The static methods hold the field order for each form, and the
 * instance overrides pass the wrapped response to them. readBody and writeBody must agree field
 * for field, as must decode and encode, or the two ends lose their place in the stream. The
 * factory field lets outside code build, read or decode these envelopes by the
 * GET_KEYBOARD_CONTROL opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardControlReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GetKeyboardControlReplyEnvelope implementation for Xr
 * <
 * Type          Opcode        detail        unused        sequence #    length
 * >
 * CARD32        ledMask
 * CARD8         keyClickPercent    CARD8         bellPercent
 * CARD16        bellPitch        CARD16        bellDuration
 * PAD2
 * INT8            autoRepeats[32]
 */
public final class GetKeyboardControlReplyEnvelope extends XReplyEnvelope<RawGetKeyboardControlReply>
{

    /**
     * Builds the envelope from field values already in hand, with no buffer read; serverIndex goes
     * to the envelope base and everything else into the raw reply.
     */
    public static GetKeyboardControlReplyEnvelope create(
        int serverIndex,    
        final int index, 
        long  sequenceNumber, 
        int autoRepeat, 
        int ledMask, 
        int keyClickPercent,    
        int bellPercent,
        int bellPitch,        
        int bellDuration,     
        byte[] autoRepeats)
    {
        RawGetKeyboardControlReply reply = new RawGetKeyboardControlReply(index, sequenceNumber, autoRepeat, ledMask, keyClickPercent, bellPercent, bellPitch, bellDuration,
            autoRepeats);

        return new GetKeyboardControlReplyEnvelope(reply, serverIndex);
    }

    public static GetKeyboardControlReplyEnvelope readBody(
        int serverIndex,    
        final int index, 
        byte detail, 
        long  sequenceNumber, 
        XByteBuffer xin)
    {
        // The global auto-repeat flag arrives in the header's detail byte rather than in the body;
        // masking with 0xFF keeps it unsigned, so a byte of -1 becomes 255, not -1.
        final int autoRepeat = detail & (int)0xFF;
        int ledMask = xin.getCARD32asInt();
        int keyClickPercent = xin.getCARD8asInt();
        int bellPercent = xin.getCARD8asInt();
        int bellPitch = xin.getCARD16();
        int bellDuration = xin.getCARD16();
        // Two pad bytes follow bellDuration on the wire; skipping them keeps the read position in
        // step with writeBody, which puts the same two bytes back.
        xin.skipPAD8(2);
        // The list is always 32 entries, the same 32 bytes that getSize counts.
        byte[] autoRepeats = new byte[32];
        xin.getLISTofINT8(autoRepeats, true);

        RawGetKeyboardControlReply reply = new RawGetKeyboardControlReply(index, sequenceNumber, autoRepeat, ledMask, keyClickPercent, bellPercent, bellPitch, bellDuration,
            autoRepeats);

        return new GetKeyboardControlReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes only the body after the 8-byte header, starting at ledMask, in exactly the order
     * readBody reads it.
     */
    public static void writeBody(RawGetKeyboardControlReply response, XByteBuffer xout)
    {
        xout.putCARD32asInt(response.ledMask);
        xout.putCARD8asInt(response.keyClickPercent);
        xout.putCARD8asInt(response.bellPercent);
        xout.putCARD16(response.bellPitch);
        xout.putCARD16(response.bellDuration);
        xout.putPAD8(2);
        xout.putLISTofINT8(response.autoRepeats, true);
    }

    public static GetKeyboardControlReplyEnvelope decode(
        int serverIndex,    
        SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, 
        XDecodeBuffer xin)
    {
        // Here the auto-repeat flag comes from the stream as an XBoolean enum instead of from a
        // header byte, and no padding is decoded; encode writes the same fields in the same order.
        final int autoRepeat = xin.decodeENUMasInt(XBoolean.class);
        int ledMask = xin.decodeCARD32asInt();
        int keyClickPercent = xin.decodeCARD8asInt();
        int bellPercent = xin.decodeCARD8asInt();
        int bellPitch = xin.decodeCARD16();
        int bellDuration = xin.decodeCARD16();
        // Reads a fixed count of 32 entries, matching the size readBody uses.
        final byte[] autoRepeats = xin.decodeLISTofINT8(32);

        // The client index and sequence number are not in the stream; they come from the client
        // state and the queued request entry that the caller matched this reply to.
        RawGetKeyboardControlReply reply = new RawGetKeyboardControlReply(clientCache.index, 
            requestCache.sequenceNumber, autoRepeat, ledMask, keyClickPercent, bellPercent, bellPitch, bellDuration,
            autoRepeats);

        return new GetKeyboardControlReplyEnvelope(reply, serverIndex);
    }

    public static void encode(
        RawGetKeyboardControlReply response, 
        SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, 
        XEncodeBuffer xout)
    {
        xout.encodeENUMasInt(response.autoRepeat, XBoolean.class);
        xout.encodeCARD32asInt(response.ledMask);
        xout.encodeCARD8asInt(response.keyClickPercent);
        xout.encodeCARD8asInt(response.bellPercent);
        xout.encodeCARD16(response.bellPitch);
        xout.encodeCARD16(response.bellDuration);
        xout.encodeLISTofINT8( response.autoRepeats);
    }

    /** Constructor **/
    public GetKeyboardControlReplyEnvelope(RawGetKeyboardControlReply reply, int serverIndex)
    {
        super(reply, serverIndex);
    }

    @Override
    public int getSize()
    {
        // Header 8 plus ledMask 4, two CARD8 fields of 1 each, two CARD16 fields of 2 each, 2 pad
        // bytes and 32 list bytes gives 52 bytes, the same for every reply of this kind.
        return 8 + 4 + 1 + 1 + 2 + 2 + 2 + 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> xout)
    {
        // Reserves only the body, 52 - 8 = 44 bytes, which is what the static writeBody fills.
        XByteBuffer xb = xout.need(getSize() - 8);
        writeBody(response, xb);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer xout)
    {
        encode(this.response, requestCache, clientCache, xout);
    }

    /*** Everything below this point is related to the enveloping machinery ***/
    /**
     * A GetKeyboardControlReplyEnvelopeFactory
     */
    public final static IReplyFactory<RawGetKeyboardControlReply> factory = new IReplyFactory<RawGetKeyboardControlReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GET_KEYBOARD_CONTROL;
        }

        @Override
        public Enum getMinorOpCode()
        {
            // This reply has no minor opcode, so null is returned.
            return null;
        }

        @Override
        public GetKeyboardControlReplyEnvelope create(int serverIndex, RawGetKeyboardControlReply entity)
        {
            return new GetKeyboardControlReplyEnvelope(entity, serverIndex);
        }

        @Override
        public GetKeyboardControlReplyEnvelope readBody(
            int serverIndex,    
            int index, 
            byte detail, 
            long sequenceNumber, 
            int length,
            XByteBuffer xin)
        {
            // The length argument is dropped because this body's size never varies.
            return GetKeyboardControlReplyEnvelope.readBody(serverIndex, index, detail, sequenceNumber, xin);
        }

        @Override
        public GetKeyboardControlReplyEnvelope decode(int serverIndex,    SequenceNumberQueueEntry requestCache, 
            ForwarderClientState clientCache,     XDecodeBuffer xin)
        {
            return GetKeyboardControlReplyEnvelope.decode(serverIndex, requestCache, clientCache, xin);
        }
    };
}
