/*
 * Converts a GetAtomName reply, which carries a variable-length atom name, between its wire form
 * and a compressed bit stream. The wire body is a CARD16 name length, 22 pad bytes and then the
 * name, so getSize adds the name and its padding to 32. encode and decode send the length through
 * a per-client short cache and then the characters through the atom text compressor, in that order
 * on both sides. The factory binds this class to OpCode.GET_ATOM_NAME.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawGetAtomNameReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetAtomNameReplyEnvelope extends XReplyEnvelope<RawGetAtomNameReply> {

    /**
     * The size is 32 plus the name length plus XByteBuffer.pad of that length. If pad rounds up to
     * a multiple of four, a 7-character name gives 32 + 7 + 1 = 40.
     */
    public static int getSize(RawGetAtomNameReply response) {
        int ret;
	    
	    ret = 32;
	    
		ret += response.atomName.length();
		ret += XByteBuffer.pad(response.atomName.length());

        return ret;
    }

    public static GetAtomNameReplyEnvelope create(int forwarderIndex,
                                                  int index,
                                                  long sequenceNumber,
                                                  int nameLength,
                                                  String atomName)
    {
        RawGetAtomNameReply response = new RawGetAtomNameReply(index, sequenceNumber, nameLength, atomName);
        return new GetAtomNameReplyEnvelope(response, forwarderIndex);
    }

    /**
     * The name's byte count comes from the CARD16 read first, not from the length argument.
     */
    public static GetAtomNameReplyEnvelope readBody(int forwarderIndex,
                                                     int index,
                                                     long sequenceNumber,
                                                     int length,
                                                     XByteBuffer pkt)
    {
        int nameLength;
        String atomName;

        nameLength = pkt.getCARD16();
        pkt.skipPAD8(22);
        // The 2-byte count and 22 pad bytes place the name at body offset 24, and nameLength
        // decides how many bytes are read.
        atomName = pkt.getSTRING8(nameLength, true);

        RawGetAtomNameReply response = new RawGetAtomNameReply(index, sequenceNumber, nameLength, atomName);
        return new GetAtomNameReplyEnvelope(response, forwarderIndex);
    }

    /**
     * The header carries response.nameLength, while the bytes written and getSize both follow
     * atomName, so the two must agree.
     */
    public static void writeBody(RawGetAtomNameReply response,
                                   XByteBuffer pkt)
    {
        pkt.putCARD16(response.nameLength);
        pkt.putPAD8(22);
        pkt.putSTRING8(response.atomName, true);
    }

    public static GetAtomNameReplyEnvelope decode(int forwarderIndex,
                                                   SequenceNumberQueueEntry requestCache,
                                                   ForwarderClientState clientCache,
                                                   XDecodeBuffer pkt)
    {

		int nameLength;
		String atomName;


		// nameLength is decoded first because decodeString needs it to know how many characters to
		// take.
		nameLength = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawGetAtomNameReply.nameLength", 0, 6), 16, 6);

		// getAtomTextCompressor is state that encode's call also uses, so both sides must pass the
		// same strings in the same order.
		atomName = pkt.decodeString(nameLength, clientCache.responseCache.getAtomTextCompressor);

		RawGetAtomNameReply response = new RawGetAtomNameReply(clientCache.index, requestCache.sequenceNumber, nameLength, atomName);


        return new GetAtomNameReplyEnvelope(response, forwarderIndex);
    }

    /**
     * encodeString gets no length and the decoder relies on nameLength, so response.nameLength
     * must equal atomName.length() or the decoder reads the wrong number of characters.
     */
    public static void encode(RawGetAtomNameReply response,
                               SequenceNumberQueueEntry requestCache,
                               ForwarderClientState clientCache,
                               XEncodeBuffer pkt)
    {
		pkt.encodeCARD16(response.nameLength, clientCache.responseCache.getShortCache("RawGetAtomNameReply.nameLength", 0, 6), 16, 6);

		pkt.encodeString(response.atomName, clientCache.responseCache.getAtomTextCompressor);

    }

    public static final IReplyFactory<RawGetAtomNameReply> factory = new IReplyFactory<RawGetAtomNameReply>() {
        @Override
        public GetAtomNameReplyEnvelope decode(int forwarderIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer inputBuffer) {
            return GetAtomNameReplyEnvelope.decode(forwarderIndex, requestCache, clientCache, inputBuffer);
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_ATOM_NAME;
        }
        @Override
        public Enum getMinorOpCode() { return null; }

        @Override
        public GetAtomNameReplyEnvelope create(int forwarderIndex, RawGetAtomNameReply response) {
            return new GetAtomNameReplyEnvelope(response, forwarderIndex);
        }

        @Override
        public GetAtomNameReplyEnvelope readBody(int forwarderIndex, int index, byte data, long sequenceNumber, int length, XByteBuffer inputBuffer) {
            return GetAtomNameReplyEnvelope.readBody(forwarderIndex, index, sequenceNumber, length, inputBuffer);
        }
    };

    public GetAtomNameReplyEnvelope(RawGetAtomNameReply response, int index) {
        super(response, index);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> dest) {
        XByteBuffer pkt;

	    // Reserves getSize minus the first 8 reply bytes: 24 fixed bytes plus the name and its
	    // padding.
	    pkt = dest.need(getSize()-8);

        writeBody(response, pkt);
    }

    @Override
    public int getSize() {
        return GetAtomNameReplyEnvelope.getSize(response);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
		GetAtomNameReplyEnvelope.encode(response, requestCache, clientCache, outputBuffer);

    }

}
