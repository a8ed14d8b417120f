/*
 * Moves a GetKeyboardMapping reply, a keysyms-per-keycode count plus a list of 32-bit keysyms,
 * between a RawGetKeyboardMappingReply and two byte forms. On the plain wire the count sits in the
 * header's detail byte, followed by 24 pad bytes and then the list, whose entry count is the
 * header length. In the compressed stream the length comes first, then the count, then the list,
 * which is coded against two caches in the client's response cache. The instance overrides
 * delegate to the static methods, and the factory routes GET_KEYBOARD_MAPPING replies here.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardMappingReply;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GetKeyboardMappingReply structure
 * <
 * Type            Opcode        keysyms per code    unused        sequence #    length
 * >
 * unused        PAD24
 * LISTofKEYSYM    keysyms
 */
public final class GetKeyboardMappingReplyEnvelope extends XReplyEnvelope<RawGetKeyboardMappingReply>
{

    /**
     * Total size of the reply in bytes: the 32 byte fixed part plus four bytes per keysym.
     */
    public static int getSize(RawGetKeyboardMappingReply reply)
    {
        int len = 32;

        // Each keysym is four bytes; for example 10 keycodes with 2 keysyms each give 20 entries
        // and 32 + 80 = 112 bytes.
        len += (reply.keycodes.length * 4);

        return len;
    }

    public static GetKeyboardMappingReplyEnvelope create(
        int serverIndex,    
        final int index, 
        long  sequenceNumber, 
        int keySymsPerKeyCode,
        int[] keysyms)
    {
        RawGetKeyboardMappingReply reply = new RawGetKeyboardMappingReply(index, sequenceNumber, keySymsPerKeyCode, keysyms);
        return new GetKeyboardMappingReplyEnvelope(reply, serverIndex);
    }

    public static GetKeyboardMappingReplyEnvelope readBody(
        int serverIndex,    
        final int index, 
        byte detail, 
        long  sequenceNumber, 
        int length, 
        XByteBuffer xin)
    {
        // Masking keeps the count unsigned, from 0 to 255.
        int keySymsPerKeyCode = detail & 0xFF;
        // The 8-byte header plus these 24 pad bytes fill the 32-byte fixed part.
        xin.skipPAD8(24);
        // length is taken as the entry count: it counts 4-byte units and each keysym fills one
        // unit, the same relation encode uses when it derives the length from getSize.
        int[] keysyms = new int[length];
        xin.getLISTofCARD32asInt(keysyms);
        RawGetKeyboardMappingReply reply = new RawGetKeyboardMappingReply(index, sequenceNumber, keySymsPerKeyCode, keysyms);
        return new GetKeyboardMappingReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGetKeyboardMappingReply response, XByteBuffer xout)
    {
        // Writes the body after the header: 24 pad bytes, then each entry of response.keycodes as
        // a CARD32.
        xout.putPAD8(24);
        xout.putLISTofCARD32asInt(response.keycodes);
    }

    public static GetKeyboardMappingReplyEnvelope decode(
        int serverIndex,    
        SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, 
        XDecodeBuffer xin)

    {
        // The length must be decoded first because it sizes the keysym list read below; encode
        // writes it first for the same reason.
        int length = xin.decodeLength();

        // The arguments 8 and 4 must match the ones encode passes for this same field.
        final int keySymsPerKeyCode = xin.decodeCARD8asInt(8,4);

        // This call and encode use the same two cache fields of the client's response cache, so a
        // change to one side must be made on the other.
        final int[] keysyms = xin.decodeLISTofCARD32asInt((int)length, clientCache.responseCache.getKeyboardMappingKeysymCache, 
            clientCache.responseCache.getKeyboardMappingLastByteCache);

        RawGetKeyboardMappingReply reply = new RawGetKeyboardMappingReply(clientCache.index, requestCache.sequenceNumber, keySymsPerKeyCode, keysyms);
        return new GetKeyboardMappingReplyEnvelope(reply, serverIndex);
    }

    
    public static void encode(
        final RawGetKeyboardMappingReply response, 
        SequenceNumberQueueEntry requestCache, 
        ForwarderClientState clientCache, 
        XEncodeBuffer xout)
    {
        // length of the variable part in 4 byte units
        xout.encodeLength((getSize(response) - 32) >> 2);
        // mapWidth is the value decode reads back as keySymsPerKeyCode.
        xout.encodeCARD8asInt(response.mapWidth, 8, 4);

        xout.encodeLISTofCARD32asInt(response.keycodes, clientCache.responseCache.getKeyboardMappingKeysymCache, 
            clientCache.responseCache.getKeyboardMappingLastByteCache);
    }


    /** Constructor **/
    public GetKeyboardMappingReplyEnvelope(RawGetKeyboardMappingReply reply, int serverIndex)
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
        // Reserves the whole size minus the header; for 20 keysyms that is 112 - 8 = 104 bytes,
        // the 24 pad bytes plus 80 list bytes.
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
     * A GetKeyboardMappingReplyEnvelopeFactory
     */
    public final static IReplyFactory<RawGetKeyboardMappingReply> factory = new IReplyFactory<RawGetKeyboardMappingReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GET_KEYBOARD_MAPPING;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return null;
        }

        @Override
        public GetKeyboardMappingReplyEnvelope create(int serverIndex, RawGetKeyboardMappingReply entity)
        {
            return new GetKeyboardMappingReplyEnvelope(entity, serverIndex);
        }

        @Override
        public GetKeyboardMappingReplyEnvelope readBody(
            int serverIndex,    
            int index, 
            byte detail, 
            long sequenceNumber, 
            int length, 
            XByteBuffer xin)
        {
            // This reply needs the header length passed through, because the length sizes the
            // keysym list.
            return GetKeyboardMappingReplyEnvelope.readBody(serverIndex, index, detail, sequenceNumber, length, xin);
        }

        @Override
        public GetKeyboardMappingReplyEnvelope decode(
            int serverIndex,    
            SequenceNumberQueueEntry requestCache, 
            ForwarderClientState clientCache, 
            XDecodeBuffer xin)
        {
            return GetKeyboardMappingReplyEnvelope.decode(serverIndex, requestCache, clientCache, xin);
        }
    };
}
