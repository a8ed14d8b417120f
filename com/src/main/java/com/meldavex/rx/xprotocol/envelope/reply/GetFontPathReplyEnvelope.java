/*
 * Converts a GetFontPath reply, which carries a list of path strings, between its wire form and a
 * compressed bit stream. The wire body is a CARD16 count, 22 pad bytes and the list, so the size
 * is 32 plus what the RawLISTofSTR reports for itself. encode and decode send the count through a
 * per-client short cache and then the list. The encoder writes the list without a count, so the
 * decoder depends on nPaths matching the list. The factory binds this class to
 * OpCode.GET_FONT_PATH.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetFontPathReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetFontPathReplyEnvelope extends XReplyEnvelope<RawGetFontPathReply> {

    /**
     * No padding is added here, so the variable part of the reserved body comes wholly from
     * paths.getSize().
     */
    public static int getSize(RawGetFontPathReply response) {
        int ret;
	    
	    ret = 32;
	    
		ret += response.paths.getSize();

        return ret;
    }

    public static GetFontPathReplyEnvelope create(int forwarderIndex,
                                                  int index,
                                                  long sequenceNumber,
                                                  int nPaths,
                                                  RawLISTofSTR paths)
    {
        RawGetFontPathReply response = new RawGetFontPathReply(index, sequenceNumber, nPaths, paths);
        return new GetFontPathReplyEnvelope(response, forwarderIndex);
    }

    /**
     * The count is read before the list because getLISTofSTR needs it; the 2 + 22 bytes before it
     * put the list at body offset 24.
     */
    public static GetFontPathReplyEnvelope readBody(int forwarderIndex,
                                                     int index,
                                                     long sequenceNumber,
                                                     int length,
                                                     XByteBuffer pkt)
    {
        int nPaths;
        RawLISTofSTR paths;

        nPaths = pkt.getCARD16();
        pkt.skipPAD8(22);
        paths = pkt.getLISTofSTR(nPaths);

        RawGetFontPathReply response = new RawGetFontPathReply(index, sequenceNumber, nPaths, paths);
        return new GetFontPathReplyEnvelope(response, forwarderIndex);
    }

    /**
     * nPaths is written from the field rather than counted from the list, so the two must agree
     * for readBody to read the same list back.
     */
    public static void writeBody(RawGetFontPathReply response,
                                   XByteBuffer pkt)
    {
        pkt.putCARD16(response.nPaths);
        pkt.putPAD8(22);
        pkt.putLISTofSTR(response.paths);
    }

    public static GetFontPathReplyEnvelope decode(int forwarderIndex,
                                                   SequenceNumberQueueEntry requestCache,
                                                   ForwarderClientState clientCache,
                                                   XDecodeBuffer pkt)
    {

		int nPaths;
		RawLISTofSTR paths;


		// Argument 3 and the key must match encode's call, so that the caches on both ends update
		// identically.
		nPaths = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawGetFontPathReply.nPaths", 0, 3), 16, 3);

		// nPaths tells decodeLISTofSTR how many strings to read, which is why the count is decoded
		// first.
		paths = pkt.decodeLISTofSTR(nPaths);

		RawGetFontPathReply response = new RawGetFontPathReply(clientCache.index, requestCache.sequenceNumber, nPaths, paths);


        return new GetFontPathReplyEnvelope(response, forwarderIndex);
    }

    /**
     * encodeLISTofSTR gets only the list, so the count the decoder needs is the nPaths written
     * just before it.
     */
    public static void encode(RawGetFontPathReply response,
                               SequenceNumberQueueEntry requestCache,
                               ForwarderClientState clientCache,
                               XEncodeBuffer pkt)
    {
		pkt.encodeCARD16(response.nPaths, clientCache.responseCache.getShortCache("RawGetFontPathReply.nPaths", 0, 3), 16, 3);

		pkt.encodeLISTofSTR(response.paths);

    }

    /**
     * Factory that routes decode, create and readBody for GET_FONT_PATH replies to the static
     * methods and returns null as the minor opcode.
     */
    public static final IReplyFactory<RawGetFontPathReply> factory = new IReplyFactory<RawGetFontPathReply>() {
        @Override
        public GetFontPathReplyEnvelope decode(int forwarderIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer inputBuffer) {
            return GetFontPathReplyEnvelope.decode(forwarderIndex, requestCache, clientCache, inputBuffer);
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_FONT_PATH;
        }
        @Override
        public Enum getMinorOpCode() { return null; }

        @Override
        public GetFontPathReplyEnvelope create(int forwarderIndex, RawGetFontPathReply response) {
            return new GetFontPathReplyEnvelope(response, forwarderIndex);
        }

        @Override
        public GetFontPathReplyEnvelope readBody(int forwarderIndex, int index, byte data, long sequenceNumber, int length, XByteBuffer inputBuffer) {
            return GetFontPathReplyEnvelope.readBody(forwarderIndex, index, sequenceNumber, length, inputBuffer);
        }
    };

    public GetFontPathReplyEnvelope(RawGetFontPathReply response, int index) {
        super(response, index);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> dest) {
        XByteBuffer pkt;

	    // Reserves getSize minus the first 8 reply bytes: 24 fixed bytes plus the list's own size.
	    pkt = dest.need(getSize()-8);

        writeBody(response, pkt);
    }

    @Override
    public int getSize() {
        // Recomputed from the response on each call, so it follows the current list.
        return GetFontPathReplyEnvelope.getSize(response);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
		GetFontPathReplyEnvelope.encode(response, requestCache, clientCache, outputBuffer);

    }

}
