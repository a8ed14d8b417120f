/*
 * Carries the pseudo RemoveFontResource request: a font ID together with the client index and
 * sequence number it belongs to. Only the font ID is written out, as a 4-byte CARD32 in the raw
 * form and as a 32-bit value through the font cache in the compressed form. The client index and
 * sequence number are supplied by whoever reads, decodes or translates the request. The factory
 * reports a sequence number, and translation both remaps the font ID and renumbers the request for
 * the playback session.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawRemoveFontResourceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RemoveFontResourceRequestEnvelope extends XRequestEnvelope<RawRemoveFontResourceRequest> {

    public static final IRequestFactory<RawRemoveFontResourceRequest> factory = new IRequestFactory<RawRemoveFontResourceRequest>() {
        @Override public OpCode getMajorOpCode() { return OpCode.PSEUDO_REQUEST; }
        @Override public Enum getMinorOpCode() { return PseudoRequestsOpCode.PSEUDORemoveFontResource; }
        @Override public boolean hasSequenceNumber() { return true; }
        @Override public boolean isSynchronous() { return false; }


        @Override public RemoveFontResourceRequestEnvelope create(RawRemoveFontResourceRequest request) {
            return new RemoveFontResourceRequestEnvelope(request);
        }

        @Override public RemoveFontResourceRequestEnvelope readBody(int zClientIndex, long sequenceNumber, byte clientByteOrder, int bytesAvailable, XByteBuffer buffer) throws ErrorException {
            return RemoveFontResourceRequestEnvelope.readBody(zClientIndex, sequenceNumber, buffer);
        }

        public RemoveFontResourceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RemoveFontResourceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override public RawRemoveFontResourceRequest translate(RawRemoveFontResourceRequest request, ITranslator translator) {
            // Remaps the font ID through translateXID and replaces the original client index and
            // sequence number with the translator's, so the replayed request is wholly in playback
            // terms.
            int fid = translator.translateXID(request.fid.xid);
            RawFONT translatedFID = new RawFONT(fid);
            return new RawRemoveFontResourceRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedFID);
        }
    };

    public static RemoveFontResourceRequestEnvelope create(int zClientIndex, long sequenceNumber, RawFONT fid) {
        RawRemoveFontResourceRequest request = new RawRemoveFontResourceRequest(zClientIndex, sequenceNumber, fid);
        return new RemoveFontResourceRequestEnvelope(request);
    }

    public static RemoveFontResourceRequestEnvelope readBody(int zClientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    	// Only the CARD32 font ID is read; the client index and sequence number come from the
    	// arguments of the factory's readBody.
    	int fid = buffer.getCARD32asInt();
    	RawFONT rfid = new RawFONT(fid);
    	RawRemoveFontResourceRequest request = new RawRemoveFontResourceRequest(zClientIndex, sequenceNumber, rfid);
    	
        return new RemoveFontResourceRequestEnvelope(request);
    }

    public static void writeBody(RawRemoveFontResourceRequest request, XByteBuffer buffer) {
    	buffer.putCARD32asInt(request.fid.xid);
    }

    public static RemoveFontResourceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Uses the fontCache under requestCache.commonCache, always with 32 bits and no flag bit,
		// unlike Paint's 29-or-32-bit window ID. The client index comes from clientCache.index.
		int fid = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32);
		RawFONT rfid = new RawFONT(fid);
    	RawRemoveFontResourceRequest request = new RawRemoveFontResourceRequest(clientCache.index, sequenceNumber, rfid);
    	
        return new RemoveFontResourceRequestEnvelope(request);
    }

    public static void encode(RawRemoveFontResourceRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Must use the same fontCache and bit width as decode, or the decoder would read the font
		// ID against a different cache.
		buffer.encodeCARD32asInt(request.fid.xid, clientCache.requestCache.commonCache.fontCache, 32);
    }

    public RemoveFontResourceRequestEnvelope(RawRemoveFontResourceRequest request) {
        super(request);

    }


    public int getSize() {
        // 8 covers the 4-byte font ID plus 4 more, which matches the 4 bytes writeBody reserves.
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        XByteBuffer b = buffer.need(4);
        RemoveFontResourceRequestEnvelope.writeBody(request, b);

    }

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		RemoveFontResourceRequestEnvelope.encode(request, clientCache, requestCache, buffer);
	}
}
