/*
 * Moves a GetModifierMapping reply, a keycodes-per-modifier count plus eight groups of that many
 * keycodes, between a RawGetModifierMappingReply and two byte forms. On the plain wire the count
 * sits in the header's detail byte, followed by 24 pad bytes and the keycode bytes. In the
 * compressed stream the count is coded through a byte cache looked up by name in the client's
 * response cache. The list length is then rebuilt from that count, so no length is sent. The
 * instance overrides delegate to the static methods, and the factory routes GET_MODIFIER_MAPPING
 * replies here.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawGetModifierMappingReply;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GetModifierMapping reply
 * <
 * Type            Opcode        keycodes per modifier
 *                                            unused        sequence number
 *                        length
 * >
 * unused PAD24
 * LISTofCARD8    keycodes
 *  
 */
public final class GetModifierMappingReplyEnvelope extends XReplyEnvelope<RawGetModifierMappingReply>
{
    /**
     * Total size of the reply in bytes: the 32 byte fixed part plus the padded keycode list.
     */
    public static int getSize(RawGetModifierMappingReply reply)
    {
        int len = 32;

        // One byte per keycode; with 2 keycodes per modifier the list is 16 bytes.
        len += reply.modKeyMapArray.length;
        // Counting the padding here makes the room reserved in writeBody cover both the list and
        // its padding.
        len += XByteBuffer.pad(reply.modKeyMapArray.length);

        return len;
    }

    public static GetModifierMappingReplyEnvelope create(
        int serverIndex,    
        final int index, 
        long  sequenceNumber,
        int keycodesPerModifier, 
        byte[] keycodes)
    {
        RawGetModifierMappingReply reply = new RawGetModifierMappingReply(index, sequenceNumber, keycodesPerModifier, keycodes);
        return new GetModifierMappingReplyEnvelope(reply, serverIndex);
    }

    public static GetModifierMappingReplyEnvelope readBody(
        int serverIndex,    
        final int index, 
        byte detail, 
        long  sequenceNumber, 
        int length, 
        XByteBuffer xin)
    {
        // Masking keeps the count unsigned, from 0 to 255.
        final int keycodesPerModifier = detail & 0xFF;
        xin.skipPAD8(24);
        // eight modifiers, each with keycodesPerModifier keycodes
        final byte[] keycodes = new byte[keycodesPerModifier << 3];
        // The list size comes from the detail byte rather than the length argument, which this
        // method does not use; for example 3 keycodes per modifier reads 24 bytes.
        xin.getLISTofINT8(keycodes, true);
        RawGetModifierMappingReply reply = new RawGetModifierMappingReply(index, sequenceNumber, keycodesPerModifier, keycodes);
        return new GetModifierMappingReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGetModifierMappingReply response, XByteBuffer xout)
    {
        // Puts back the 24 pad bytes that readBody skips, then the keycode bytes.
        xout.putPAD8(24);
        xout.putLISTofINT8(response.modKeyMapArray, true);
    }


    public static GetModifierMappingReplyEnvelope decode(
        int serverIndex,    
        SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, 
        XDecodeBuffer xin)
    {
        // The cache is fetched by a string key; encode fetches it with the same key and arguments,
        // and both must stay identical for the two sides to stay in step.
        int keycodesPerModifier = xin.decodeCARD8asInt(clientCache.responseCache.getByteCache("RawGetModifierMappingReply.keycodesPerModifier", 8),8);
        // The count must be decoded before the list because the list length, count times eight, is
        // derived from it; encode passes the same class argument.
        byte[] keycodes = xin.decodeLISTofINT8(keycodesPerModifier << 3, RawGetModifierMappingReply.class);
        RawGetModifierMappingReply reply = new RawGetModifierMappingReply(clientCache.index, requestCache.sequenceNumber, keycodesPerModifier, keycodes);
        return new GetModifierMappingReplyEnvelope(reply, serverIndex);
    }

    public static void encode(
        RawGetModifierMappingReply response, 
        SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, 
        XEncodeBuffer xout)
    {
        xout.encodeCARD8asInt(response.keycodesPerModifier, clientCache.responseCache.getByteCache("RawGetModifierMappingReply.keycodesPerModifier", 8), 8);
        // No list length is encoded; decode rebuilds it as keycodesPerModifier times eight.
        xout.encodeLISTofINT8(response.modKeyMapArray, RawGetModifierMappingReply.class);
    }

    public GetModifierMappingReplyEnvelope(RawGetModifierMappingReply reply, int serverIndex)
    {
        super(reply, serverIndex);
    }

    @Override
    public int getSize()
    {
        return getSize(this.response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> xout)
    {
        // Reserves the whole size minus the 8-byte header, which includes the padding counted in
        // getSize.
        XByteBuffer xb = xout.need(getSize() - 8);
        writeBody(response, xb);
    }

    @Override
    public void encode(
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache, 
        XEncodeBuffer xout)
    {
        encode(this.response, requestCache, clientCache, xout);
    }

    /*** Everything below this point is related to the enveloping machinery ***/
    /**
     * A GetModifierMappingReplyEnvelopeFactory
     */
    public final static IReplyFactory<RawGetModifierMappingReply> factory = new IReplyFactory<RawGetModifierMappingReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GET_MODIFIER_MAPPING;
        }

        @Override
        public Enum getMinorOpCode()
        {
            // No minor opcode applies, so null is returned.
            return null;
        }

        @Override
        public GetModifierMappingReplyEnvelope create(int serverIndex, RawGetModifierMappingReply entity)
        {
            return new GetModifierMappingReplyEnvelope(entity, serverIndex);
        }

        @Override
        public GetModifierMappingReplyEnvelope readBody(
            int serverIndex,    
            int index, 
            byte detail, 
            long sequenceNumber, 
            int length, 
            XByteBuffer xin)
        {
            // length is passed along, though readBody sizes the list from the detail byte instead.
            return GetModifierMappingReplyEnvelope.readBody(serverIndex, index, detail, sequenceNumber, length, xin);
        }

        @Override
        public GetModifierMappingReplyEnvelope decode(
            int serverIndex,    
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState clientCache, 
            XDecodeBuffer xin)
        {
            return GetModifierMappingReplyEnvelope.decode(serverIndex, requestCache, clientCache, xin);
        }
    };
}
